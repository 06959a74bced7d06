/*
 * Callback that receives either a list of products or a single availability flag.
 */
package app.callbacks;

import app.model.Product;

import java.util.ArrayList;

public interface ProductCallback {

    void onCallBack(ArrayList<Product> products);
    void onProductAvailability(boolean isAvailable);
}
