/*
 * Holds, for each kind of record, how many changed records the web service reported, plus their
 * sum through getTotalCount. It is Serializable so it can travel as the Intent extra
 * migrationItemsCount: CheckUpdatingTask attaches it to the intent that opens MainActivity, and
 * MigrationBackService reads it from its own intent to give each element its expected count and to
 * size the overall progress bar.
 */
package sa.gov.brivetra.gis.migration;

import java.io.Serializable;

public class MigrationItemsCount implements Serializable {
    /**
     * Every count starts at 0, so a kind never set adds nothing to the total and gives its element
     * an expected count of 0.
     */
    private int _RegionItemsCount;
    private int _CityItemsCount;
    private int _HospitalItemsCount;
    private int _HealthCenterItemsCount;
    private int _BloodBankItemsCount;
    private int _RehabCenterItemsCount;
    private int _KidneyCenterItemsCount;

    public int getRegionItemsCount() {
        return _RegionItemsCount;
    }

    public void setRegionItemsCount(int regionItemsCount) {
        this._RegionItemsCount = regionItemsCount;
    }

    public int getHospitalItemsCount() {
        return _HospitalItemsCount;
    }

    public void setHospitalItemsCount(int hospitalItemsCount) {
        this._HospitalItemsCount = hospitalItemsCount;
    }

    public int getHealthCenterItemsCount() {
        return _HealthCenterItemsCount;
    }
    public void setBloodBankItemsCount(int bloodBankItemsCount) {
        this._BloodBankItemsCount = bloodBankItemsCount;
    }
    public int getBloodBankItemsCount() {
        return _BloodBankItemsCount;
    }

    public void setHealthCenterItemsCount(int healthCenterItemsCount) {
        this._HealthCenterItemsCount = healthCenterItemsCount;
    }

    public int getRehabCenterItemsCount() {
        return _RehabCenterItemsCount;
    }

    public void setRehabCenterItemsCount(int rehabCenterItemsCount) {
        this._RehabCenterItemsCount = rehabCenterItemsCount;
    }

    public int getKidneyCenterItemsCount() {
        return _KidneyCenterItemsCount;
    }

    public void setKidneyCenterItemsCount(int kidneyCenterItemsCount) {
        this._KidneyCenterItemsCount = kidneyCenterItemsCount;
    }
   /**
    * Sum of all seven counts. E.g. 2 regions + 10 hospitals + 5 health centres = 17. It is compared with
    * NeededCountForSync and used as the progress maximum.
    */
   public int getTotalCount(){
       return _RegionItemsCount+_CityItemsCount+_HospitalItemsCount+_HealthCenterItemsCount+_BloodBankItemsCount+_RehabCenterItemsCount+_KidneyCenterItemsCount;
   }

    public int getCityItemsCount() {
        return _CityItemsCount;
    }

    public void setCityItemsCount(int CityItemsCount) {
        this._CityItemsCount = CityItemsCount;
    }
}
