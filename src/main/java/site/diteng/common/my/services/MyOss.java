package site.diteng.common.my.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mongo.MongoOSS;

/**
 * The attachments of a document: files kept in the file storage under the folder
 * {@code tbfile/<document number>}.
 */
public class MyOss {

    /**
     * The handle is not kept; every call goes straight to the storage.
     */
    public MyOss(IHandle handle) {
    }

    /** The storage folder of a document's attachments. */
    public static String folder(String tbNo) {
        return "tbfile/" + tbNo;
    }

    /**
     * The attachments of the document, one record each with its name (Name_), key (Key_) and size
     * in bytes (Size_); with withUrl, also the address it is reached at (Url_).
     */
    public DataSet getFileLinkList(String tbNo, boolean withUrl) {
        DataSet dataSet = new DataSet();
        for (String key : MongoOSS.list(folder(tbNo))) {
            dataSet.append();
            // Name_ is the key after its last slash, e.g. tbfile/A001/x.pdf gives x.pdf.
            dataSet.setValue("Name_", key.substring(key.lastIndexOf('/') + 1));
            dataSet.setValue("Key_", key);
            dataSet.setValue("Size_", MongoOSS.size(key));
            if (withUrl)
                dataSet.setValue("Url_", MongoOSS.url(key));
            dataSet.post();
        }
        // Back on the first record so the caller reads from the start; no attachments gives an
        // empty set.
        dataSet.first();
        return dataSet;
    }
}
