/*
 * Runs an HttpTask's request off the UI thread and delivers its outcome back on the UI thread.
 */
package com.elmevia.tyyd.db.net;

import android.os.AsyncTask;

final class HttpTaskRunner extends AsyncTask<Object, Object, Boolean> {


    final HttpTask owner;

    HttpTaskRunner(HttpTask owner) {

        this.owner = owner;
    }

    @Override
    protected final Boolean doInBackground(Object[] params) {
        owner.executeRequest(owner.url, owner.params, owner.method, owner.noProxy);
        // The return value is unused; the outcome travels through the owner's fields.
        return null;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        owner.onResult(this.owner.result, this.owner.failed);
    }


}
