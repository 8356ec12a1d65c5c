/*
 * Drains a queue of file paths and loads each file into the database with the bulk load query that
 * the database handler builds from the settings bean. A single database handler is fetched from
 * the factory when the class loads, and every uploader instance and thread shares it. When the
 * bean's delete flag is set, a file is deleted after a load that counts as successful; a failed
 * load leaves the file in place.
 */
package com.calvodex.itsf.common.database;

import com.calvodex.itsf.common.database.handlers.DataBaseHandlerFactory;
import com.calvodex.itsf.common.executors.processor.ConcurrentQueueProcessor;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;
import com.calvodex.itsf.common.io.file.FileHandler;

import java.util.logging.Logger;

public class DataBaseBulkUploader extends ConcurrentQueueProcessor<String>
{
    private static final Logger LOGGER = Logger.getLogger(DataBaseBulkUploader.class.getName());

    private BulkUploadDetailsBean bean = null;

    /**
     * Static, so it is set once in the initializer below and shared by all instances.
     */
    private static DataBaseSpecificActions handler = null;

    static
    {
        handler = DataBaseHandlerFactory.getInstance().getDataBaseHandler();
    }

    public DataBaseBulkUploader(ConcurrentQueue<String> queue, BulkUploadDetailsBean bean)
    {
        super(queue, DataBaseBulkUploader.class.getName());
        this.bean = bean;
    }

    /*
     * @see com.calvodex.itsf.common.executors.processor.ConcurrentQueueProcessor#postInvoke()
     */
    @Override
    public void postInvoke()
    {
        super.postInvoke();
        LOGGER.info("DataBaseBulkUploader Exited process");
    }

    @Override
    public void process(String data) throws Exception
    {
        processFile(handler, data);
    }

    private void processFile(DataBaseSpecificActions handler, String file) throws InterruptedException
    {
        try
        {
            // Starts true, so when the handler returns a null query no load runs, the file counts
            // as processed and may still be deleted.
            boolean uploadStatus = true;
            String query = handler.loadDumpDataQuery(bean, file);
            LOGGER.info("Going to process Query :" + handler.getDebugDumpQuery(query));

            if (query != null)
            {
                uploadStatus = handler.dumpData(query, file);
            }

            if (uploadStatus)
            {
                LOGGER.info("Dump Query SuccessFully processed :" + handler.getDebugDumpQuery(query));

                if (bean.isDeleteAfterDump())
                {
                    FileHandler.deleteFile(file);
                }
            }
            else
            {
                LOGGER.info("Dump Query Failed :" + handler.getDebugDumpQuery(query));
            }
        }
        catch (IllegalArgumentException exp)
        {
            // Only IllegalArgumentException, the one the query builder declares, is caught and
            // logged here. Anything else thrown propagates out of process to the queue processor.
            LOGGER.info("Exception while file processing : " + exp.getMessage());
        }
    }
}
