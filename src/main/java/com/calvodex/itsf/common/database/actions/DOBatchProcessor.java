/*
 * Merges incoming DataObjects into one in-memory DataObject and writes it in a single update. The
 * write happens either when the pending row count reaches the configured cache size or when a
 * fixed-delay timer fires. A fair lock guards the buffer and the counter, so inserts, timed
 * flushes and shutdown never overlap. After each commit attempt the buffer is replaced and the
 * counter reset. Call shutdown to stop the timer and flush what remains.
 */
package com.calvodex.itsf.common.database.actions;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.itsf.common.constants.ConfigConstants;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DOBatchProcessor
{
    private DataObject                      datacache;

    /**
     * Pending-row threshold. Reaching or passing it in delayedCommit commits at once.
     */
    private final int                       maxcache              = ConfigConstants.getResult_dispatcher_row_maxcache_size();

    /**
     * Rows merged since the last commit; changed only while holding the lock.
     */
    private volatile int                    currentEntries        = 0;

    /**
     * Fair lock, so waiting threads acquire it in arrival order.
     */
    private final Lock                      sync                  = new ReentrantLock( true );

    private final ScheduledExecutorService  flushscheduler;

    private static final Logger             LOGGER                = Logger.getLogger(DOBatchProcessor.class.getName( ));

    private DOBatchProcessor( ) throws DataAccessException
    {
        datacache = PersistenceHandler.getPersistenceLite().constructDataObject( );
        long processingInterval = ConfigConstants.getResult_dispatcher_cold_processing_period( );
        flushscheduler = new ScheduledThreadPoolExecutor(1)
        {
            @Override
            protected void beforeExecute(Thread paramThread, Runnable paramRunnable)
            {
                paramThread.setName("correlation[dispatcher][flush]");
                super.beforeExecute(paramThread, paramRunnable);
            }
        };
        // One scheduler thread runs directCommit first after one interval, then one interval after
        // each run ends.
        flushscheduler.scheduleWithFixedDelay(this::directCommit, processingInterval, processingInterval, TimeUnit.MILLISECONDS );

    }

    public static DOBatchProcessor create( ) throws DataAccessException
    {
        return new DOBatchProcessor( );
    }

    public void insert(DataObject data)
    {
        long count = 0;
        try
        {
            List< ? > tableNames = data.getTableNames( );
            for (Object table : tableNames)
            {
                // Sums rows across every table in the object. If counting throws, the partial
                // count is used and the data is still merged.
                count += data.size(table.toString( ));
            }
        }
        catch( Exception exp )
        {
            LOGGER.log( Level.FINER, "Unable to process insert request", exp.getMessage() );
        }
        delayedCommit(count, data);
    }

    public void shutdown( )
    {
        flushscheduler.shutdown( );
        // Stops further timed runs, then flushes the remaining buffer on the caller's thread.
        directCommit( );
    }

    private void directCommit( )
    {
        sync.lock( );
        try
        {
            if (currentEntries > 0)
            {
                commitChanges( );
            }
        }
        finally
        {
            sync.unlock( );
        }
    }

    private void delayedCommit(long currentCount, DataObject data)
    {
        sync.lock( );
        try
        {
            try
            {
                datacache.merge( data );
                
            }
            catch( Exception exp )
            {
                exp.printStackTrace( );
            }
            // The counter grows even if the merge failed. With maxcache 500, 480 pending and 30
            // new rows, the total of 510 reaches the limit and commits.
            if(( currentEntries += currentCount ) >= maxcache)
            {
                commitChanges( );
            }
        }
        finally
        {
            sync.unlock( );
        }
    }

    /**
     * Called only with the lock held. If the update throws, the error is logged and the buffered
     * rows are discarded with the buffer, not retried.
     */
    private void commitChanges( )
    {
        try
        {
            long time = System.currentTimeMillis( );
            PersistenceHandler.getPersistenceLite( ).update(datacache);
            LOGGER.log( Level.FINER , "DocIDBatchProcessor processed {0} entries, Total time taken : {1}" , new Object[]{currentEntries, (System.currentTimeMillis( )-time)});
        }
        catch( Exception exp )
        {
            LOGGER.log( Level.FINER , "Unable to process database update" , exp);
        }
        finally
        {
            try
            {
                datacache = PersistenceHandler.getPersistenceLite().constructDataObject( );
            }
            catch( Exception exp )
            {
                exp.printStackTrace( );
            }
            finally {
                currentEntries = 0;
            }
        }
    }
}
