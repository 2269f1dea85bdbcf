package com.alritor.appfreezer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alritor.utils.FileUtils;

import java.util.ArrayList;

/**
 * Lists the installed apps that are neither system apps nor frozen. setupList starts an AsyncTask:
 * its background step fetches every app from FileUtils.getApplications and filters them, and its
 * post step shows the result through an ApplicationAdapter and hides the progress bar.
 * onCreateView starts the first load. onStop sets flagCancelled, which stops a running scan early,
 * and the next onStart clears the flag and reloads. onDetach cancels the last task.
 */
public class FreezeAppFragment extends Fragment {
    private ListView mainListView = null;

    private ProgressBar mProgress;
    private ApplicationAdapter adapter = null;
    /**
     * Holds the most recent task so that onDetach can cancel it; each setupList call replaces it.
     */
    private AsyncTask<String[], Application[], Application[]> Asyntask = null;
    /**
     * Set in onStop and cleared in onStart, and also read by the background loop to end a scan
     * early.
     */
    private boolean flagCancelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, root, savedInstanceState);

        View view = inflater.inflate(R.layout.listview_main_layout,
                root, false);
        // Find the ListView resource.
        mainListView = (ListView) view
                .findViewById(R.id.mainListView);

        mProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
        mProgress.setVisibility(View.GONE);

        // Must run after mainListView and mProgress are assigned, because the task's UI callbacks
        // use both.
        setupList();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // False on the first start, so the load already begun in onCreateView is not started a
        // second time. It is true only after a stop, when the earlier scan may have been cut
        // short.
        if (flagCancelled) {
            flagCancelled = false;
            setupList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupList() {

        Asyntask = new AsyncTask<String[], Application[], Application[]>() {
            Application[] apps_array = null;

            @Override
            protected Application[] doInBackground(String[]... params) {
                ArrayList<Application> unfrozenapps = new ArrayList<Application>();
                Application[] applist = FileUtils.getApplications();
                for (int i = 0; i < applist.length; i++) {
                    // For example, an app with system=false and frozen=false is kept, while a
                    // system app or a frozen app is skipped.
                    if ((!applist[i].system && !applist[i].frozen)) {
                        unfrozenapps.add(applist[i]);

                    }

                    // Checked after each app, so a stopped scan returns whatever it had collected
                    // up to that point.
                    if (isCancelled() || flagCancelled)
                        break;

                }
                apps_array = unfrozenapps.toArray(new Application[unfrozenapps.size()]);
                return apps_array;
            }

            @Override
            protected void onPreExecute() {
                // progress bar Start
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onProgressUpdate(Application[]... values) {
            }

            @Override
            protected void onPostExecute(Application[] result) {
                adapter = new ApplicationAdapter(getActivity(),
                        R.layout.list_app_freezer, result);
                // Assign adapter to ListView
                mainListView.setAdapter(adapter);

                // progress bar stop
                mProgress.setVisibility(View.GONE);

            }
        }.execute();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt the background thread and suppresses onPostExecute, so the
        // task does not touch views after detach.
        Asyntask.cancel(true);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Set before super.onStop so that the scan and the next onStart both see the stop.
        flagCancelled = true;
        super.onStop();
    }

}
