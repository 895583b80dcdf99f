/*
 * Plain holder for a last date and a user name; both fields are package-visible and stay null
 * until their setters are called.
 */
package sa.gov.brivetra.gis.model;

import java.util.Date;

public class MigrationLastInfo {

    Date _LastDate;
    String _UserName;

    public Date getLastDate() {
        return _LastDate;
    }

    public void setLastDate(Date LastDate) {
        this._LastDate = LastDate;
    }

    public String getUserName() {
        return _UserName;
    }

    public void setUserName(String UserName) {
        this._UserName = UserName;
    }
}
