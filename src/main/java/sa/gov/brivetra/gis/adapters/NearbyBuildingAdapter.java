/*
 * Shows a list of nearby buildings of mixed kinds. Each row has a name, a rounded distance with
 * unit text, an icon for the building kind and, for hospitals only, the hospital type label. The
 * list passed to the constructor is stored by reference, so changes made to it show up once the
 * list view redraws or is notified. getView picks Arabic or English names by the current app
 * language, with no fallback.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.BuildingInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;

public class NearbyBuildingAdapter extends BaseAdapter {

    private ViewHolder _holder;
    /**
     * The same list object the caller passed in; the adapter itself never changes it.
     */
    private List<? extends BuildingInfo> _Items;
    private Context _Context;

    public NearbyBuildingAdapter(Context context, List<? extends BuildingInfo> buildings)
            throws ParseException {

        _Context = context;
        _Items = buildings;
    }

    @Override
    public int getCount() {
        return _Items.size();
    }

    @Override
    public Object getItem(int position) {
        return _Items.get(position);
    }

    /**
     * Every row reports id 0, so ids do not identify buildings.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater linf;

            linf = (LayoutInflater) _Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = linf.inflate(R.layout.adapter_item_nearby_hospital,
                    null);

            _holder = new ViewHolder();

            _holder.tvHospitalName = (TextView) view.findViewById(R.id.tvHospitalName);
            _holder.tvHospitalName.setTypeface(Fonts.getBoldFont());

            _holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            _holder.tvDistance.setTypeface(Fonts.getLightFont());

            _holder.tvHospitalType = (TextView) view.findViewById(R.id.tvHospitalType);
            _holder.tvHospitalType.setTypeface(Fonts.getLightFont());

            // ivNearest is looked up once per inflated row and given its image in the switch
            // below.
            _holder.ivNearest = (ImageView) view.findViewById(R.id.ivNearest);

            view.setTag(_holder);
        } else {
            _holder = (ViewHolder) view.getTag();
        }

        BuildingInfo item = _Items.get(position
        );

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            _holder.tvHospitalName.setText(item.getArabicName());
        else
            _holder.tvHospitalName.setText(item.getEnglishName());

        // Below 1000 the number is shown with the MApprox text; otherwise it is divided by 1000
        // and shown with the KMApprox text. Both branches floor to two decimals and then round to
        // a whole number.
        double distance = item.getDistance();

        // Example: 456.789 floors to 456.78 and rounds to 457. 2345 becomes 2.34 and rounds to 2,
        // while 2600 rounds to 3. A value of 999.6 shows as 1000 with the MApprox text, because
        // the branch is chosen before rounding.
        if (distance < 1000) {
            double d = Math.floor(distance * 100) / 100;
            int distanceInt = (int) Math.round(d);
            _holder.tvDistance.setText(String.valueOf(distanceInt) + " " + _Context.getString(R.string.MApprox));
        } else {
            double d = Math.floor(distance / 1000 * 100) / 100;
            int distanceInt = (int) Math.round(d);
            _holder.tvDistance.setText(String.valueOf(distanceInt) + " " + _Context.getString(R.string.KMApprox));
        }

        // Building types without a case keep whatever icon the recycled row had. Only a hospital
        // has a type label; it is cleared first so a recycled row drops an earlier hospital's.
        _holder.tvHospitalType.setText("");
        // The icon choice depends only on getBuildingType, not on the item's class.
        switch (item.getBuildingType()) {
            // The cast requires every Hospital-type item to be a HospitalInfo.
            case Hospital:
                _holder.ivNearest.setImageResource(R.drawable.ic_nearest_government_hospital);

                // Set hospital type
                if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
                    _holder.tvHospitalType.setText(((HospitalInfo) item).getHospitalType().getTypeAr());
                else
                    _holder.tvHospitalType.setText(((HospitalInfo) item).getHospitalType().getTypeEn());

                break;

            case HealthCenter:
                _holder.ivNearest.setImageResource(R.drawable.ic_nearest_health_center);
                break;

            case RehabCenter:
                _holder.ivNearest.setImageResource(R.drawable.ic_nearest_rehab);
                break;

            case KidneyCenter:
                _holder.ivNearest.setImageResource(R.drawable.ic_nearest_kidney);
                break;

            case BloodBank:
                 _holder.ivNearest.setImageResource(R.drawable.ic_nearest_blood_bank);
                break;
        }

        return view;
    }

    /**
     * Row views cached in the tag; the type label and icon are overwritten per item as set out
     * above the switch.
     */
    static class ViewHolder {
        TextView tvHospitalName;
        TextView tvDistance;
        TextView tvHospitalType;
        ImageView ivNearest;

    }
}
