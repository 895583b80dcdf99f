/*
 * Fetches records changed since a given timestamp from a SOAP web service and turns them into the
 * app's model objects. Hospitals, health centers, blood banks, rehab centers and kidney centers
 * come back in pages, directorates come back as one list, and each kind also has a count call.
 * Each public method builds a list of named string parameters and passes it, with a service
 * operation name, to getResponse. getResponse wraps them in a SOAP 1.1 request with the .NET flag
 * set, sends it over HTTP with retries, and returns the response body, whose rows are then read
 * field by field through getString, getInt and getBool, which map empty or absent values to
 * defaults. The class has no fields, so instances share no state and the calls need no particular
 * order.
 */
package sa.gov.brivetra.gis.services;

import com.libs.common.CommonHelper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import sa.gov.brivetra.gis.common.AppConstants;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.exceptions.ErrorNetworkConnectionException;
import sa.gov.brivetra.gis.exceptions.SOAPException;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.CoordinateInfo;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.HospitalTypeInfo;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class WebService
{
  /* Methods */
  public static WebService getInstance()
  {
    // Returns a new object on each call rather than a shared one; since the class has no fields,
    // no caller can see another's state.
    return new WebService();
  }

  public List<HospitalInfo> GetLastUpdatedHospitals(int Page, int PageSize, String Lastupdate) throws Exception
  {
    // Operation name used both as the request element name and as the suffix of the SOAPAction; it
    // must match the service exactly and differs from this method's own name.
    String methodName = "GetAllLastUpdatedHospitals";

    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    // Every argument goes over the wire as a string, so page numbers are converted here; the
    // parameter names must match the operation's element names.
    prams.add(getProperty("Page", Integer.toString(Page)));
    prams.add(getProperty("PageSize", Integer.toString(PageSize)));
    prams.add(getProperty("Lastupdate", Lastupdate));

    // The body is expected to be a SoapObject whose children are one row each; any other body type
    // fails this cast with ClassCastException, which leaves the method unwrapped.
    SoapObject response = (SoapObject) getResponse(methodName, prams);
    List<HospitalInfo> items = new ArrayList<HospitalInfo>();
    // A null body yields an empty list, the same result as a page with no rows.
    if (response != null)
    {
      for (int i = 0; i < response.getPropertyCount(); i++)
      {
        SoapObject info = (SoapObject) response.getProperty(i);

        // A missing or empty numeric field becomes -1 through getInt, while a non-numeric value
        // throws NumberFormatException out of the loop, discarding the rows already read.
        int hospitalID = getInt(info.getProperty("HospitalID"));
        String arabicName = getString(info.getProperty("Hospital_ArName"));
        String englishName = getString(info.getProperty("Hospital_EnName"));
        int regionId = getInt(info.getProperty("Hospital_RegionID"));
        int cityId = getInt(info.getProperty("Hospital_CityID"));
        int numberOfBeds = getInt(info.getProperty("Hospital_NoOfBeds"));
        String phone = getString(info.getProperty("HospitalPhone"));
        // getPropertySafelyAsString returns the given default when the field is absent, so only
        // the website may be missing here; the other fields are read with getProperty.
        String website = getString(info.getPropertySafelyAsString("Hospital_Website", ""));
        String lng = getString(info.getProperty("Hospital_Lng"));
        String lat = getString(info.getProperty("Hospital_Lat"));
        // getBool yields true only for the text true in any letter case; an empty value gives
        // false.
        boolean isDeleted = getBool(info.getProperty("IsDeleted"));
        int typeId = getInt(info.getProperty("HospitalType"));

        // The type carries only its id with empty names, and the region only its id; the city
        // alone keeps the Arabic and English names sent with each hospital row.
        HospitalTypeInfo typeInfo = new HospitalTypeInfo(typeId, "", "");
        RegionInfo region = new RegionInfo(regionId);
        CityInfo city = new CityInfo(cityId, getString(info.getProperty("City_ArName")), getString(info.getProperty("City_EnName")));
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);

        // Every item is built with -1 and false in the same constructor positions, whatever the
        // row holds; deleted rows stay in the list with isDeleted set rather than being dropped.
        HospitalInfo item = new HospitalInfo(-1, hospitalID, arabicName, englishName, region, city, phone, website, false, coordinate, numberOfBeds, isDeleted, typeInfo);
        items.add(item);
      }
    }

    return items;
  }

  public int GetLastUpdatedHospitalsCount(String Lastupdate) throws Exception
  {
    String methodName = "GetAllLastUpdatedHospitalsCount";

    return getLastUpdateBuildingCount(methodName, Lastupdate);
  }

  /**
   * Shared by every Count method: it sends only the Lastupdate parameter and adds the two counters
   * of the reply, and a null body gives 0. Because an absent or empty counter reads as -1, a reply
   * with 7 updated records and no deleted value returns 6.
   */
  public int getLastUpdateBuildingCount(String methodName, String lastUpdate) throws Exception
  {
    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    prams.add(getProperty("Lastupdate", lastUpdate));
    SoapObject response = (SoapObject) getResponse(methodName, prams);
    if (response == null)
      return 0;
    int updatedRecords = getInt(response.getProperty("UpdatedRecords"));
    int deletedRecords = getInt(response.getProperty("DeletedRecords"));
    return updatedRecords + deletedRecords;
  }

  public List<RegionInfo> GetLastUpdatedDirectorates(String lastUpdate) throws Exception
  {
    String methodName = "GetLastUpdatedDirectorates";

    // Unlike the other list calls this one sends no paging parameters, so all changed directorates
    // arrive in one reply.
    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    prams.add(getProperty("Lastupdate", lastUpdate));
    SoapObject response = (SoapObject) getResponse(methodName, prams);

    List<RegionInfo> items = new ArrayList<RegionInfo>();
    if (response == null)
      return items;
    for (int i = 0; i < response.getPropertyCount(); i++)
    {
      SoapObject info = (SoapObject) response.getProperty(i);

      int regionId = getInt(info.getProperty("RegionID"));
      String arabicName = getString(info.getProperty("Region_ArName"));
      String englishName = getString(info.getProperty("Region_EnName"));
      // The parent id is kept as read, so a region with no parent value gets -1.
      int parentId = getInt(info.getProperty("Region_ParentID"));
      String lng = getString(info.getProperty("Region_Lng"));
      String lat = getString(info.getProperty("Region_Lat"));

      CoordinateInfo coordinate = new CoordinateInfo(lng, lat);
      RegionInfo item = new RegionInfo(-1, regionId, arabicName, englishName, parentId, coordinate);
      items.add(item);
    }

    return items;
  }

  public List<HealthCenterInfo> GetLastUpdatedHealthCenters(int Page, int PageSize, String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedHealthCenters";

    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    prams.add(getProperty("Page", Integer.toString(Page)));
    prams.add(getProperty("PageSize", Integer.toString(PageSize)));
    prams.add(getProperty("Lastupdate", Lastupdate));

    SoapObject response = (SoapObject) getResponse(methodName, prams);
    List<HealthCenterInfo> items = new ArrayList<HealthCenterInfo>();
    if (response != null)
    {
      for (int i = 0; i < response.getPropertyCount(); i++)
      {
        SoapObject info = (SoapObject) response.getProperty(i);

        int healthCenterId = getInt(info.getProperty("HealthCenterID"));
        String arabicName = getString(info.getProperty("HealthCenter_ArName"));
        // For health centers the English name, phone and website are optional, while for hospitals
        // only the website is.
        String englishName = getString(info.getPropertySafelyAsString("HealthCenter_EnName", ""));
        int regionId = getInt(info.getProperty("HealthCenter_RegionID"));
        int cityId = getInt(info.getProperty("HealthCenter_CityID"));
        String phone = getString(info.getPropertySafelyAsString("HealthCenterPhone", ""));
        String website = getString(info.getPropertySafelyAsString("HealthCenter_Website", ""));
        String lng = getString(info.getProperty("HealthCenter_Lng"));
        String lat = getString(info.getProperty("HealthCenter_Lat"));
        boolean isDeleted = getBool(info.getProperty("IsDeleted"));
        RegionInfo region = new RegionInfo(regionId);
        // Region and city carry ids only, since health center rows bring no names for them.
        CityInfo city = new CityInfo(cityId);
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);

        HealthCenterInfo item = new HealthCenterInfo(-1, healthCenterId, arabicName, englishName, region, city, phone,
            website, false, coordinate, isDeleted);
        items.add(item);
      }
    }

    return items;
  }

  public int GetLastUpdatedHealthCentersCount(String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedHealthCentersCount";

    return getLastUpdateBuildingCount(methodName, Lastupdate);
  }

  public List<BloodBankInfo> GetLastUpdatedBloodBanks(int Page, int PageSize, String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedBloodBanks";

    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    prams.add(getProperty("Page", Integer.toString(Page)));
    prams.add(getProperty("PageSize", Integer.toString(PageSize)));
    prams.add(getProperty("Lastupdate", Lastupdate));

    SoapObject response = (SoapObject) getResponse(methodName, prams);
    List<BloodBankInfo> items = new ArrayList<BloodBankInfo>();
    if (response != null)
    {
      for (int i = 0; i < response.getPropertyCount(); i++)
      {
        SoapObject info = (SoapObject) response.getProperty(i);

        int bloodBankId = getInt(info.getProperty("BloodBankID"));
        String arabicName = getString(info.getProperty("BloodBank_ArName"));
        String englishName = getString(info.getPropertySafelyAsString("BloodBank_EnName", ""));
        int regionId = getInt(info.getProperty("BloodBank_RegionID"));
        int cityId = getInt(info.getProperty("BloodBank_CityID"));
        String phone = getString(info.getPropertySafelyAsString("BloodBankPhone", ""));
        String website = getString(info.getPropertySafelyAsString("BloodBank_Website", ""));
        String lng = getString(info.getProperty("BloodBank_Lng"));
        String lat = getString(info.getProperty("BloodBank_Lat"));
        boolean isDeleted = getBool(info.getProperty("IsDeleted"));
        // The blood bank type arrives as two display names rather than an id, and both are stored
        // on the item.
        String bloodBankTypeAr = getString(info.getProperty("BloodBankTypeAr"));
        String bloodBankTypeEn = getString(info.getProperty("BloodBankTypeEn"));

        RegionInfo region = new RegionInfo(regionId);
        CityInfo city = new CityInfo(cityId);
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);

        BloodBankInfo item = new BloodBankInfo(-1, bloodBankId, arabicName, englishName, region, city, phone, website,
            false, coordinate, isDeleted, bloodBankTypeAr, bloodBankTypeEn);
        items.add(item);
      }
    }

    return items;
  }

  public int GetLastUpdatedBloodBankCounts(String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedBloodBanksCount";

    return getLastUpdateBuildingCount(methodName, Lastupdate);
  }

  public List<RehabCenterInfo> GetLastUpdatedRehabCenters(int Page, int PageSize, String Lastupdate) throws Exception
  {
    // The service calls this kind MedRehab, so the operation and field names below differ from the
    // class name.
    String methodName = "GetLastUpdatedMedRehabCenters";

    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    prams.add(getProperty("Page", Integer.toString(Page)));
    prams.add(getProperty("PageSize", Integer.toString(PageSize)));
    prams.add(getProperty("Lastupdate", Lastupdate));

    SoapObject response = (SoapObject) getResponse(methodName, prams);
    List<RehabCenterInfo> items = new ArrayList<RehabCenterInfo>();
    if (response != null)
    {
      for (int i = 0; i < response.getPropertyCount(); i++)
      {
        SoapObject info = (SoapObject) response.getProperty(i);

        int rehabCenterId = getInt(info.getProperty("MedRehabID"));
        String arabicName = getString(info.getProperty("MedRehab_ArName"));
        String englishName = getString(info.getPropertySafelyAsString("MedRehab_EnName", ""));
        int regionId = getInt(info.getProperty("MedRehab_RegionID"));
        int cityId = getInt(info.getProperty("MedRehab_CityID"));
        String phone = getString(info.getPropertySafelyAsString("MedRehab_Phone", ""));
        String website = getString(info.getPropertySafelyAsString("MedRehab_Website", ""));
        String lng = getString(info.getProperty("MedRehab_Lng"));
        String lat = getString(info.getProperty("MedRehab_Lat"));
        // The Arabic type name comes from the field with no suffix and the English one from the
        // field ending in En.
        String typeArabicName = getString(info.getProperty("MedRehabType"));
        String typeEnglishName = getString(info.getProperty("MedRehabTypeEn"));
        boolean isDeleted = getBool(info.getProperty("IsDeleted"));

        RegionInfo region = new RegionInfo(regionId);
        CityInfo city = new CityInfo(cityId);
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);

        RehabCenterInfo item = new RehabCenterInfo(-1, rehabCenterId, arabicName, englishName, region, city, phone,
            website, false, coordinate, typeArabicName, typeEnglishName, isDeleted);
        items.add(item);
      }
    }

    return items;
  }

  public int GetLastUpdatedRehabCentersCount(String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedMedRehabcentersCount";

    return getLastUpdateBuildingCount(methodName, Lastupdate);
  }

  public List<KidneyCenterInfo> GetLastUpdatedKidneyCenters(int Page, int PageSize, String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedKidneyCenters";

    List<PropertyInfo> prams = new ArrayList<PropertyInfo>();
    prams.add(getProperty("Page", Integer.toString(Page)));
    prams.add(getProperty("PageSize", Integer.toString(PageSize)));
    prams.add(getProperty("Lastupdate", Lastupdate));

    SoapObject response = (SoapObject) getResponse(methodName, prams);
    List<KidneyCenterInfo> items = new ArrayList<KidneyCenterInfo>();
    if (response != null)
    {
      for (int i = 0; i < response.getPropertyCount(); i++)
      {
        SoapObject info = (SoapObject) response.getProperty(i);

        int kidneyCenterId = getInt(info.getProperty("KidneyCenterID"));
        String arabicName = getString(info.getProperty("KidneyCenter_ArName"));
        String englishName = getString(info.getPropertySafelyAsString("KidneyCenter_EnName", ""));
        int regionId = getInt(info.getProperty("KidneyCenter_RegionID"));
        int cityId = getInt(info.getProperty("KidneyCenter_CityID"));
        String phone = getString(info.getPropertySafelyAsString("KidneyCenterPhone", ""));
        String website = getString(info.getPropertySafelyAsString("KidneyCenter_Website", ""));
        String lng = getString(info.getProperty("KidneyCenter_Lng"));
        String lat = getString(info.getProperty("KidneyCenter_Lat"));
        boolean isDeleted = getBool(info.getProperty("IsDeleted"));

        RegionInfo region = new RegionInfo(regionId);
        CityInfo city = new CityInfo(cityId);
        CoordinateInfo coordinate = new CoordinateInfo(lng, lat);

        // Built with the same argument pattern as health centers: -1 and false in fixed positions,
        // and ids only for region and city.
        KidneyCenterInfo item = new KidneyCenterInfo(-1, kidneyCenterId, arabicName, englishName, region, city, phone,
            website, false, coordinate, isDeleted);
        items.add(item);
      }
    }

    return items;
  }

  public int GetLastUpdatedKidneyCentersCount(String Lastupdate) throws Exception
  {
    String methodName = "GetLastUpdatedKidneyCentersCount";

    return getLastUpdateBuildingCount(methodName, Lastupdate);
  }

  /* Private Methods */
  private Object getResponse(String methodName, List<PropertyInfo> properties) throws Exception
  {
    // Any failure inside is rethrown as one of two app exceptions: network and parse problems
    // become ErrorNetworkConnectionException, and SOAP faults and everything else become
    // SOAPException.
    try
    {
      Object res = null;
      // Create request
      String soapAction = AppConstants.WebService_NameSpace + methodName;
      // The request element uses the same namespace and operation name that form the SOAPAction,
      // where the two are joined with no separator.
      SoapObject request = new SoapObject(AppConstants.WebService_NameSpace, methodName);

      // Add the property to request object
      if (properties != null)
      {
        for (PropertyInfo pro : properties)
        {
          // Parameters are added in list order, which is the order their elements appear in the
          // request.
          request.addProperty(pro);
        }
      }

      // Create envelope
      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      // Setting dotNet makes ksoap2 qualify the parameter elements with the request namespace, the
      // form ASP.NET services expect.
      envelope.dotNet = true;
      envelope.setOutputSoapObject(request);

      // The timeout of 30000 milliseconds applies to each attempt, not to the whole retry loop.
      HttpTransportSE androidHttpTransport = new HttpTransportSE(AppConstants.WebService_URL,
          30000);

      // Retry Mechanism that handles problems of the Unreliable networks
      int numRetries = 5;
      // The loop runs numRetries + 1 times, so with 5 there are six attempts in all, and the same
      // transport and envelope are reused for each.
      for (int i = 0; i <= numRetries; i++)
      {
        try
        {
          // this is the actual part that will call the webservice
          androidHttpTransport.call(soapAction, envelope);

          // Get the SoapResult from the envelope body.
          res = envelope.getResponse();
          // A successful call returns at once and skips the remaining attempts.
          return res;
        }
        catch (IOException e)
        {
          // Failures before the last attempt are dropped and the next attempt starts immediately
          // with no delay; only the failure with i equal to 5, the sixth, is rethrown to the outer
          // handlers.
          if (i == numRetries)
          {
            throw e;
          }
        }
        catch (XmlPullParserException e)
        {
          if (i == numRetries)
          {
            throw e;
          }
        }
      }
      // The last pass of the loop always returns or throws, so this line is reached only in form.
      return res;
    }
    catch (SoapFault e)
    {
      // SoapFault is caught first, so a fault sent by the service is reported as SOAPException
      // rather than as a network error.
      throw new SOAPException(e);
    }
    catch (IOException e)
    {
      throw new ErrorNetworkConnectionException(e);
    }
    catch (XmlPullParserException e)
    {
      throw new ErrorNetworkConnectionException(e);
    }
    catch (Exception e)
    {
      // Any other exception, including runtime ones raised while building the request, is wrapped
      // as SOAPException.
      throw new SOAPException(e);
    }
  }

  private PropertyInfo getProperty(String name, String value)
  {
    // Builds one named parameter; callers pass every value, numbers included, already as a string.
    PropertyInfo p = new PropertyInfo();
    p.setName(name);
    p.setValue(value);
    return p;
  }

  private String getString(Object obj)
  {
    // Null and the text anyType{}, which ksoap2 gives for an empty element, both become the empty
    // string, so callers never receive null.
    return (obj != null)
        ? ((obj.toString().equals("anyType{}") == false) ? obj.toString() : "")
        : "";
  }

  private boolean getBool(Object obj)
  {
    // Boolean.parseBoolean returns true only for true in any letter case, so values such as 1 or
    // yes give false.
    return (CommonHelper.stringIsNullOrEmpty(getString(obj)) == true) ? false
        : Boolean.parseBoolean(getString(obj));
  }

  private int getInt(Object obj)
  {
    // Empty input gives -1, so an absent id reads as -1; input such as 12.5 or other text throws
    // NumberFormatException.
    return (CommonHelper.stringIsNullOrEmpty(getString(obj)) == true) ? -1
        : Integer.parseInt(getString(obj));
  }

  @SuppressWarnings("unused")
  private float getFloat(Object obj)
  {
    // Same rule as getInt, but it returns -1 as a float for empty input and accepts decimals such
    // as 24.7.
    return (CommonHelper.stringIsNullOrEmpty(getString(obj)) == true) ? -1
        : Float.parseFloat(getString(obj));
  }

  private Date getDate(Object obj) throws ParseException
  {
    // Calls toString directly, so a null argument throws NullPointerException and the anyType{}
    // text is passed on as it is; parsing uses the pattern in Helper.DateFormat_WebService and may
    // throw ParseException.
    return CommonHelper.getDate(obj.toString(), Helper.DateFormat_WebService);
  }
}
