/*
 * Hospital type with a numeric id and Arabic and English labels. The id-only constructor leaves
 * both labels null, and no setter can fill them afterwards.
 */
package sa.gov.brivetra.gis.model;

public class HospitalTypeInfo {

    private int _typeId;
    private String _typeAr;
    private String _typeEn;

    public HospitalTypeInfo(int typeId, String typeAr, String typeEn)
    {
        _typeId = typeId;
        _typeAr = typeAr;
        _typeEn = typeEn;
    }

    public HospitalTypeInfo(int typeId)
    {
        _typeId = typeId;
    }

    public int getTypeId() {
        return _typeId;
    }

    public String getTypeAr() {
        return _typeAr;
    }

    public String getTypeEn() {
        return _typeEn;
    }
}
