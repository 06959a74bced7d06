/*
 * Callback that receives a whole list of favourite brand entries at once.
 */
package app.callbacks;

import app.brands.FavouriteBrand;

import java.util.ArrayList;

public interface FavouriteCompanyCallback {

    void onFavourite(ArrayList<FavouriteBrand> arrayList);
}
