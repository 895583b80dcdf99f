/*
 * Lists the sub-regions of one parent region for a chosen building type, and puts the parent
 * itself at the top when it holds at least one building of that type. The constructor stores the
 * parent id and type and then calls update, so the list is filled before the adapter is first
 * asked for rows. update can be called again later to reload the list and notify the view. getView
 * shows each region's Arabic or English name by the current app language, with no fallback to the
 * other name.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.BuildingType;
import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.RegionInfo;

public class HealthRegionAdapter extends BaseAdapter {

    private ViewHolder _holder;
    private List<RegionInfo> _Items;
    private Context _Context;
    /**
     * Id of the region whose sub-regions are listed. It is also the region checked for buildings
     * and inserted first.
     */
    private int _parentRegionID;
    /**
     * Compared against BuildingType values in update to choose which kind of building is looked
     * up.
     */
    private int _buildingType;

    public HealthRegionAdapter(Context context, int parentRegionID,
                               int buildingType) throws ParseException {

        _Context = context;
        _parentRegionID = parentRegionID;
        _buildingType = buildingType;

        update();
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
     * Every row reports id 0, so row ids do not tell regions apart.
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

            view = linf.inflate(R.layout.adapter_item_health_region,
                    null);

            _holder = new ViewHolder();
            _holder.tvName = (TextView) view.findViewById(R.id.tvName);
            _holder.tvName.setTypeface(Fonts.getBoldFont());

            view.setTag(_holder);
        } else {
            _holder = (ViewHolder) view.getTag();
        }

        RegionInfo item = _Items.get(position);

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            _holder.tvName.setText(item.getRegionArabicName());
        else
            _holder.tvName.setText(item.getRegionEnglishName());

        return view;
    }

    static class ViewHolder {
        TextView tvName;
    }

    /**
     * A ParseException from any lookup propagates to the caller, and notifyDataSetChanged is then
     * skipped.
     */
    public void update() throws ParseException {

        _Items = Region.getInstance()
                .getAll(_parentRegionID);

        // Only the building types below are checked. Any other value leaves this false, and
        // the parent is not listed.
        boolean haveBuilding = false;

        if (_buildingType == BuildingType.Hospital.getValue()) {
            // Each branch only asks whether the lookup by the parent's id returns a non-empty
            // list. The buildings themselves are not kept.
            if (HospitalBLL.getByRegionId(_Context, _parentRegionID).size() > 0)
                haveBuilding = true;
        } else if (_buildingType == BuildingType.HealthCenter.getValue()) {
            if (HealthCenter.getInstance(_Context)
                    .getByRegionId(_parentRegionID).size() > 0)
                haveBuilding = true;
        } else if (_buildingType == BuildingType.RehabCenter.getValue()) {
            if (RehabCenter.getInstance(_Context)
                    .getByRegionId(_parentRegionID).size() > 0)
                haveBuilding = true;
        } else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
            if (KidneyCenter.getInstance()
                    .getByRegionId(_parentRegionID).size() > 0)
                haveBuilding = true;
        } else if (_buildingType == BuildingType.BloodBank.getValue()) {
            if (BloodBank.getInstance(_Context)
                    .getByRegionId(_parentRegionID).size() > 0)
                haveBuilding = true;
        }

        // Example: parent 5 with sub-regions A and B and one hospital of its own gives the rows
        // parent 5, A, B for the hospital type. Inserting at index 0 needs the list returned by
        // getAll to accept add.
        if (haveBuilding) {
            _Items.add(
                    0,
                    Region.getInstance().getByRegionID(_parentRegionID));
        }

        notifyDataSetChanged();
    }

}
