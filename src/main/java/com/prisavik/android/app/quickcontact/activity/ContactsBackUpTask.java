package com.prisavik.android.app.quickcontact.activity;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.movester.quickcontact.R;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs either a backup (cursor given) or a restore (node list given) in the background. Progress
 * is shown in a dialog stored on the activity.
 */
public final class ContactsBackUpTask extends AsyncTask {
    private ContactsBackUpActivity activity; // This work will be done by the activity

    // Parameters for one of two operations which we execute here
    private Cursor cursor; // Parameters for the backup operation

    private NodeList nodes; // Parameter for the restore operation

    private boolean failed; // Set when a contact could not be written or restored

    // Constructors. Create a task to back up with this one:
    // new ContactsBackUpTask(activity, cursor).execute();
    // Create a task to restore with this one:
    // new ContactsBackUpTask(activity, nodes).execute();
    public ContactsBackUpTask(ContactsBackUpActivity act, Cursor c) {
        this.activity = act;
        this.cursor = c;
        // The dialog is created and shown from the constructor, so the task must be built on the
        // UI thread. Its maximum is the number of contacts.
        showProgressDialog(activity.getResources().getString(R.string.back_up_contacts), c
                .getCount());
    }

    public ContactsBackUpTask(ContactsBackUpActivity act, NodeList n) {
        this.activity = act;
        this.nodes = n;
        showProgressDialog(activity.getResources().getString(R.string.restore_contacts), this.nodes
                .getLength());
    }

    private String runBackupOrRestore() { // The work of this AsyncTask is done here
        if (this.cursor != null) {
            // Backup Contacts, using the activity as a writer
            int cursorCount = cursor.getCount();
            int i = 0;
            // i only advances after a successful write, so failed contacts are not reported as
            // progress.
            while (i <= cursorCount && cursor.moveToNext()) {
                try {
                    activity.writeContact(cursor); // Write a contact from here
                    publishProgress(new Integer[] { i });
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
            // Closes the root element of the backup, even if some writes failed.
            activity.appendToBackup("</contacts>\n");
        } else if (this.nodes != null) {
            // Restore Contacts

            int count = nodes.getLength();
            // Operations from several contacts accumulate here and are applied in batches.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(10);
            ContentResolver resolver = activity.getContentResolver();
            // iterate through each contact record
            for (int i = 0; i < count; i++) {
                // Build operations to create a contact and insert its data
                buildContactOperations((Element) nodes.item(i), ops);
                if (ops.size() == 0) {
                    continue;
                }
                try {
                    // Every 50 Contacts we execute the insert operations
                    if (i % 50 == 0) {
                        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                        // Clear the operations so that we can reuse the
                        // ArrayList object
                        ops.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failed batch is dropped, so the contacts after it still go in.
                    ops.clear();
                    failed = true;
                }
                // Progress counts the contact whether or not its batch succeeded.
                publishProgress(new Integer[] { i });
            }
            // Finish up with any contacts that still have not been inserted
            if (ops.size() != 0) {
                try {
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                ops.clear();
            }
        }
        // A contact that failed, or a write to the backup file that failed, gives the failure text.
        if (failed || activity.writeFailed)
            return activity.getResources().getString(R.string.operate_failed);
        return activity.getResources().getString(R.string.operate_success);
    }

    private void showProgressDialog(String s, int max) {// 显示进度条
        activity.progressDialog = new ProgressDialog(activity);
        // creating a ProgressDialog
        activity.progressDialog.setMessage(s);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setMax(max);
        // Determinate, so setProgress moves the bar from 0 up to max.
        activity.progressDialog.setIndeterminate(false);
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();

    }

    /**
     * Adds the operations for one contact element to ops: one raw contact insert and one Data
     * insert per "data" child.
     */
    private static void buildContactOperations(Element contact, ArrayList ops) {
        // Start building an operation to insert all raw contact columns
        // Look in the XML for the name of the account and, if present,
        // add it to the operation
        String accountName = contact.getAttribute("account_name");
        String accountType = contact.getAttribute("account_type");
        // DOM getAttribute returns "" for a missing attribute. Mapping it to null stores the raw
        // contact without an account.
        if (accountName.equals(""))
            accountName = null; // We have no information about accountName, use null
        if (accountType.equals(""))
            accountType = null; // We have no information about accountType, use null
        // Start building an operation object to add a new row in the
        // RawContacts.CONTENT_URI table
        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(
                RawContacts.ACCOUNT_TYPE, accountType).withValue(
                RawContacts.ACCOUNT_NAME, accountName).withValue(RawContacts.STARRED,
                contact.getAttribute("starred")).build());
        // Handle all the data rows:
        // For each one, copy its attributes into a ContentProviderOperation
        NodeList data = contact.getElementsByTagName("data");
        int datalen = data.getLength();
        for (int j = 0; j < datalen; j++) {
            // Set up the operation
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI).withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
            Node datum = data.item(j);
            // Extract the data from each element("data"). Only deal with
            // Node.ELEMENT_NODE
            if (datum.getNodeType() == Node.ELEMENT_NODE) {

                NamedNodeMap attrs = ((Element) datum).getAttributes();
                int attrslen = attrs.getLength();
                for (int k = 0; k < attrslen; k++) {
                    Node attr = attrs.item(k);
                    // Attribute names are used directly as Data column names, and values are
                    // copied as text.
                    builder.withValue(attr.getNodeName().toString(), attr.getNodeValue()
                            .toString());
                }
            }
            ops.add(builder.build());
        }
    }

    /**
     * Runs runBackupOrRestore() in the background.
     */
    protected final Object doInBackground(Object[] args) {
        return runBackupOrRestore();
    }

    /** After doInBackground has completed, execute this method */
    protected final void onPostExecute(Object result) {
        String toast = (String) result;
        super.onPostExecute(toast);
        activity.openDialog(); // Fire up the appropriate AlertDialog
        Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
        activity.progressDialog.cancel();
    }

    /** Execute this method before doInBackground is called */
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    /** Execute this method every so often, while doInBackground() is running */
    protected final void onProgressUpdate(Object[] progress) {
        Integer[] i = (Integer[]) progress;
        super.onProgressUpdate(i);
        // Update the progress dialog, giving progress in i[0]
        activity.progressDialog.setProgress(i[0] + 1);
    }
}
