/*
 * Static helpers for bulk uploads: deleting a table's earlier rows for one key, and building and
 * starting a bulk uploader for a queue of files. The table-and-column overload fills a settings
 * bean with the current handler's field delimiter and enclose character and the server's line
 * separator. It then passes the bean to the bean overload, which starts the worker threads.
 */
package com.calvodex.itsf.common.database;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.calvodex.itsf.common.cache.ITSFServerDetailsBean;
import com.calvodex.itsf.common.database.handlers.DataBaseHandlerFactory;
import com.calvodex.itsf.common.executors.processor.CommonQueueProcessor;
import com.calvodex.itsf.common.executors.processor.MaxProcessorInfo;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;
import com.calvodex.itsf.common.util.ITSFDBUtil;

import java.util.logging.Logger;

public class DatabaseBulkUploadHandler
{
    private static final Logger LOGGER = Logger.getLogger(DatabaseBulkUploadHandler.class.getName());

    public static void clearOldComputerEntries(String tableName, String columnName, Object identityOrUniqueKey)
        throws DataAccessException
    {
        LOGGER.info("clearOldComputerEntries called for table :" + tableName);
        // Start time for the elapsed-milliseconds log written after the delete.
        long time = System.currentTimeMillis();
        // EQUAL selects rows whose column equals the given key. All of those rows are
        // deleted.
        Criteria criteria = new Criteria(Column.getColumn(tableName, columnName), identityOrUniqueKey, QueryConstants.EQUAL);
        ITSFDBUtil.deleteExistingRows(tableName, criteria);
        LOGGER.info("Time taken to flush old Data :" + (System.currentTimeMillis() - time));
    }

    public static CommonQueueProcessor<String> createNewBulkUploader(ConcurrentQueue<String> queue, String targetTableName, String columnOrder)
    {
        DataBaseSpecificActions handler = DataBaseHandlerFactory.getInstance().getDataBaseHandler();
        BulkUploadDetailsBean bean = new BulkUploadDetailsBean();
        loadDetailsBean(bean, targetTableName, columnOrder);
        // Only these three formatting settings are filled here. The escape character and starting
        // string stay null, and the flags keep their bean defaults.
        bean.setFieldTerminator(handler.getFieldDelimiter());
        bean.setLineTerminator(ITSFServerDetailsBean.getLineSeparator());
        bean.setEncloseChar(handler.getEncloseChar());
        return createNewBulkUploader(queue, bean);
    }
    
    public static CommonQueueProcessor<String> createNewBulkUploader(ConcurrentQueue<String> queue, BulkUploadDetailsBean bean)
    {
        DataBaseBulkUploader uploader = new DataBaseBulkUploader(queue, bean);
        // All threads run the same uploader object and share one bean. With a configured count of
        // zero or less, no thread starts and the uploader is returned idle.
        for (int count = 0; count < MaxProcessorInfo.getDbdump_dynamic(); count++)
        {
            Thread thred = uploader.start();
            // Every thread gets the same name, the uploader's class name.
            thred.setName(DataBaseBulkUploader.class.getName());
        }
        return uploader;
    }

    public static void loadDetailsBean(BulkUploadDetailsBean bean, String targetTableName, String columnOrder)
    {
        bean.setColumnOrder(columnOrder);
        bean.setTableName(targetTableName);
    }
}
