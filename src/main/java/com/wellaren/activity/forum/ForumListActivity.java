/*
 * onCreate makes a bare ListView the whole content and starts LoadTask at once. The task calls the
 * subclass's load on a background thread and hands the response to the main thread, where the rows
 * become two-line list items. A subclass supplies only load, which can read moduleId and intent
 * extras because BaseActivity.onCreate has set them before the task starts.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellaren.activity.BaseActivity;
import com.wellaren.model.StatisticsRowModel;
import com.wellaren.remote.forum.ForumResponse;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ExceptionLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that makes one call through ForumManager for its module, off the main thread, and
 * lists the answer's rows; the server's message is shown when the call fails.
 */
public abstract class ForumListActivity extends BaseActivity {
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listView = new ListView(this);
        setContentView(this.listView);
        // Each creation of the screen, rotation included, starts a new load, and a BaseAsyncTask
        // runs only once.
        new LoadTask().execute();
    }

    /** The call whose rows this screen lists. */
    protected abstract ForumResponse<List<StatisticsRowModel>> load() throws Exception;

    private final class LoadTask extends BaseAsyncTask {
        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            try {
                // A network or JSON error thrown by load is logged and becomes null, and
                // onPostExecute shows nothing for null.
                return load();
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {
            ForumResponse<List<StatisticsRowModel>> response = (ForumResponse<List<StatisticsRowModel>>) result;
            // Rows appear only when the server reported success and sent data. A success without
            // data, or a failure, leaves the list empty.
            if (response != null && response.success && response.data != null) {
                List<String> lines = new ArrayList<>();
                for (StatisticsRowModel row : response.data) {
                    // Each item is the label and the value on two lines: label "Posts" and value
                    // "42" give "Posts\n42".
                    lines.add(row.label + "\n" + row.value);
                }
                ForumListActivity.this.listView.setAdapter(new ArrayAdapter<>(ForumListActivity.this, android.R.layout.simple_list_item_1, lines));
            } else if (response != null && !TextUtils.isEmpty(response.message)) {
                // A failure with no message gives no feedback at all.
                Toast.makeText(ForumListActivity.this, response.message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
