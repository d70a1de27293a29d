package es.norverex.android.tasks;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * Debounces typing: waits a moment, then sends one message to the handler unless it was
 * cancelled in between.
 */
public class WriteTimeoutTask extends AsyncTask<Void, Void, Void> {

    /* How long typing must pause before the search starts */
    private static final long TIMEOUT_MILLIS = 500;

    private final Handler _handler;

    public WriteTimeoutTask(Handler handler) {
        _handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // cancel(true) interrupts this sleep, and the task then ends early.
            Thread.sleep(TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            // cancelled while waiting
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A cancel that comes after the sleep still stops the message.
        if (!isCancelled()) {
            _handler.sendEmptyMessage(0);
        }
    }
}
