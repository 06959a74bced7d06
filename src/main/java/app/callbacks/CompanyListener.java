/*
 * Receives either a loaded list of companies or one company's availability, together with its id,
 * title and image.
 */
package app.callbacks;

import app.model.Company;

import java.util.ArrayList;

public interface CompanyListener {

    void onCallBack(ArrayList<Company> companies);
    void onCompanyAvailability(boolean isAvailable, String pushId, String title, String img);
}
