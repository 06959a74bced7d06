package app.ads;

import java.util.ArrayList;

/**
 * Receives the ads of a screen once they are read. An empty list means there is nothing to show.
 */
public interface AdsCallback {
    void onCallback(ArrayList<AdsItem> adsList);
}
