/*
 * Callback that receives a whole list of strings in a single call.
 */
package app.callbacks;

import java.util.ArrayList;

public interface StringListCallback {

    void onCallBack(ArrayList<String> dataSnapshots);
}
