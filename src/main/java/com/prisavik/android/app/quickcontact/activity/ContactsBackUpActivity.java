/*
 * Lists backup files in /mnt/sdcard/movisti and writes new XML backups of the raw contacts there.
 * Tapping a listed file parses it and hands its contact elements to ContactsBackUpTask. The file
 * list is built as a Job: onCreate calls openDialog, process collects the plain file names, and
 * complete fills the adapter. A backup starts in onClick, which picks the file and writes the XML
 * header, then passes a raw-contact cursor to ContactsBackUpTask. writeContact, writeDataRow and
 * appendToBackup produce the body, and backupFile and writeFailed are the state they share.
 */
package com.prisavik.android.app.quickcontact.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.movester.quickcontact.R;
import com.prisavik.android.app.common.ViewInflater;
import com.prisavik.android.app.quickcontact.job.Job;
import com.prisavik.android.app.quickcontact.job.JobHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContactsBackUpActivity extends SecondLevelActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Job {
    private ContactsBackUpAdapter fileAdapter;

    private ListView listView;

    private Button backupButton;

    ProgressDialog progressDialog;

    private JobHandler dialogManager;

    /**
     * Target of every appendToBackup call; onClick sets it before each backup, and it is null
     * until then.
     */
    private File backupFile = null;

    /** Set when a write to the backup file fails; each backup starts it afresh. */
    boolean writeFailed;

    /**
     * Projection for Data rows. writeDataRow skips mimetype at the first position and
     * raw_contact_id at the last, so only data1 to data10 become attributes.
     */
    private String[] rawDataColumns = new String[] {
            "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8",
            "data9", "data10", "raw_contact_id"
    };

    /**
     * writeContact reads these by position: 0 as the id, 1 as the account name, 2 as the account
     * type and 3 as starred.
     */
    private String[] rawContactColumns = new String[] {
            "_id", "account_name", "account_type", "starred"
    };

    private static String[] orderedDataColumns = new String[] {
            "data1", "data2", "data3", "data5", "data9", "data7", "data8", "data4", "data6"
    };

    private static String[] structuredNameColumns = new String[] {
            "data1", "data2", "data3"
    };

    private static String[] postalColumns = new String[] {
            "data1", "data2", "data3"
    };

    private static String[] allDataColumns = new String[] {
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9"
    };

    private static String[] imColumns = new String[] {
            "data1", "data2", "data3"
    };

    private static String[] nicknameColumns = new String[] {
            "data1", "data2", "data3"
    };

    private static String[] photoColumns = new String[] {
        "data1"
    };

    private static String[] extendedDataColumns = new String[] {
            "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9",
            "data10"
    };

    // escapes a value for use inside a double-quoted XML attribute
    private static String escapeXml(String value) {
        // A null value becomes an empty attribute.
        if (value == null) {
            return "";
        }
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again; for example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    // writes one data row as an XML element, skipping the first and last column
    private void writeDataRow(Cursor cursor, String[] cols, String mimetype) {
        appendToBackup("<data mimetype=\"" + mimetype + "\" ");
        // With the 12 entries of rawDataColumns, i runs from 1 to 10. This assumes the cursor's
        // columns follow the cols order, because values are read by position and attributes are
        // named from the cursor's own column names.
        for (int i = 1, size = cols.length; i < size - 1; i++) {
            final String value = cursor.getString(i);
            // Null columns are left out, so a row may come out as <data mimetype="..." data1="Ann"
            // />.
            if (value == null) {
                continue;
            }
            appendToBackup(cursor.getColumnName(i));
            appendToBackup("=\"");
            appendToBackup(escapeXml(value));
            appendToBackup("\" ");
        }
        appendToBackup("/>\n");
    }

    @Override
    public final Object process(Object obj) {
        File file = new File("/mnt/sdcard/movisti");
        // listFiles returns null when the directory is missing or cannot be read, and the result
        // is then null rather than an empty list.
        File list[] = file.listFiles();
        List<String> filelist = new ArrayList<String>();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // Hidden files and subdirectories are left out of the list.
                if (list[i].isFile() && !list[i].isHidden() && !list[i].isDirectory()) {
                    filelist.add(list[i].getName());
                }
            }
        } else {
            filelist = null;
        }
        return filelist;
    }

    public final void openDialog() {
        // The JobHandler is fetched on first use; each call queues one more listing job.
        if (dialogManager == null) {
            dialogManager = JobHandler.getInstance();
        }
        dialogManager.execute(ContactsBackUpActivity.this, null);
    }

    final void writeContact(final Cursor contactCursor) {
        final long contactID = contactCursor.getLong(0);
        final int starCount = contactCursor.getInt(3);

        Account[] accounts = AccountManager.get(this).getAccounts();
        // With no accounts on the device, the account attributes are written empty. Otherwise they
        // are escaped from cursor columns 1 and 2, for example account_name="x" account_type="y".
        boolean hasAccount = (accounts.length > 0);
        if (hasAccount == false) {
            appendToBackup("<contact ");
            appendToBackup("starred");
            appendToBackup("=\"" + starCount + "\" ");
            appendToBackup("_id=\"");
            appendToBackup(String.valueOf(contactID));
            appendToBackup("\"  account_name=\"\" account_type=\"\">\n");
        } else {
            appendToBackup("<contact ");
            appendToBackup("starred");
            appendToBackup("=\"" + starCount + "\" ");
            appendToBackup("_id=\"");
            appendToBackup(String.valueOf(contactID));
            appendToBackup("\"  account_name=\"");
            appendToBackup(escapeXml(contactCursor.getString(1)));
            appendToBackup("\" account_type=\"");
            appendToBackup(escapeXml(contactCursor.getString(2)) + "\">\n");
        }

        ContentResolver contentResolver = this.getContentResolver();
        // Fetches every Data row whose raw contact id equals the "_id" value of the current
        // raw-contact row.
        Cursor dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                rawDataColumns, ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[] {
                    contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID))
                }, null);

        while (dataCursor.moveToNext()) {
            String type = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            writeDataRow(dataCursor, rawDataColumns, type);
        }
        // Closes the contact element only after all of its data rows are written.
        appendToBackup("</contact>\n");
        dataCursor.close();
    }

    @Override
    public final void complete(Object info, Object owner) {
        // info is null when the backup directory could not be listed, and it is passed on to
        // setItems as it is.
        List<String> filelist = (List<String>) info;
        if (this.listView.getAdapter() == null) {
            this.listView.setAdapter(fileAdapter);
        }
        fileAdapter.setItems(filelist);
    }

    // append to the backup file
    public final void appendToBackup(String info) {
        // Each call reopens the file in append mode and closes it again, so the fragments land in
        // call order. A failure sets writeFailed but does not stop later calls. getBytes uses the
        // platform charset, which on Android is UTF-8, matching the declared encoding.
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(backupFile, true);
            fout.write(info.getBytes());
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
            writeFailed = true;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // back up all contacts to a new XML file
    @Override
    public void onClick(View v) {
        try {
            backupFile = new File("/mnt/sdcard/movisti");
            // mkdir creates only this last directory level.
            if (!backupFile.isDirectory()) {
                backupFile.mkdir();
            }
            Date mytime = new Date();
            // Builds "_year_month_day_hour_minute" from the deprecated Date getters, adding 1900
            // to the year and 1 to the month. Nothing is zero-padded, so minute 5 appears as "5".
            String path = "_" + (mytime.getYear() + 1900) + "_" + (mytime.getMonth() + 1) + "_"
                    + (mytime.getDate()) + "_" + mytime.getHours() + "_" + mytime.getMinutes();
            path = "/mnt/sdcard/movisti/contact" + path + ".xml";
            backupFile = new File(path);
            // Two backups in the same minute share a name, so the old file is deleted to make the
            // new backup start empty instead of appending. writeFailed is reset for the same
            // reason.
            backupFile.delete();
            writeFailed = false;
            // managedQuery ties the cursor to the activity lifecycle; the rows come in ascending
            // _id order.
            Cursor cursor = this.managedQuery(ContactsContract.RawContacts.CONTENT_URI,
                    rawContactColumns, null, null, "_id asc");
            // The header is written here before the task starts; this method does not write the
            // closing </contacts> tag.
            appendToBackup("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contacts>\n");
            ContactsBackUpTask task = new ContactsBackUpTask(this, cursor);
            task.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_back_up);
        this.listView = (ListView) findViewById(R.id.list);
        this.fileAdapter = new ContactsBackUpAdapter(this);
        this.listView.setOnItemClickListener(this);
        this.backupButton = (Button) this.findViewById(R.id.backup);
        this.backupButton.setOnClickListener(this);
        openDialog();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The clicked row must be a TextView whose text is the file name inside
        // /mnt/sdcard/movisti.
        TextView t = (TextView) view;
        String filename = t.getText().toString();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // With this feature on, parsing fails on any file that contains a DOCTYPE declaration.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the parser does not support this feature
        }
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            Document document = db.parse(new File("/mnt/sdcard/movisti/" + filename));
            Element rootElement = document.getDocumentElement();
            // Collects every contact element under the root at any depth, in document order.
            NodeList list = rootElement.getElementsByTagName("contact");
            ContactsBackUpTask task = new ContactsBackUpTask(this, list);
            task.execute(this);
        } catch (Exception e) {
            // Any parse or I/O error shows a failure toast, and no task runs.
            e.printStackTrace();
            ViewInflater.showToast(this, R.string.operate_failed);
        }
    }
}
