/*
 * Callback that receives a whole list of favourite product entries at once.
 */
package app.callbacks;

import app.brands.FavouriteProduct;

import java.util.ArrayList;

public interface FavouriteProductCallback {

    void onFavourite(ArrayList<FavouriteProduct> arrayList);
}
