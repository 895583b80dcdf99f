/*
 * Draws hospital search-result rows from a cursor, each showing the name, region and hospital type
 * in the current app language. getView inflates or reuses a row and builds a HospitalInfo from the
 * cursor row through the Hospital data access object. It then swaps the hospital type for the
 * record HospitalType returns for the same type id, which supplies the Arabic and English type
 * labels. Names and region names fall back to the other language when the preferred one is null or
 * empty; the type label has no fallback.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.HospitalType;
import sa.gov.brivetra.gis.model.HospitalInfo;

public class HospitalSearchAdapter extends SimpleCursorAdapter {

    /**
     * Holder of the row being bound, reassigned at the start of every getView call.
     */
    private ViewHolder _holder;
    private List<HospitalInfo> _Items;
    private Context _Context;

    public HospitalSearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

        super(context, layout, c, from, to);

        _Context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A new row gets its three views looked up and its fonts set once. The holder is kept as
        // its tag for later reuse.
        if (view == null) {
            LayoutInflater linf;

            linf = (LayoutInflater) _Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = linf.inflate(R.layout.adapter_item_hospital_search,
                    null);

            _holder = new ViewHolder();

            _holder.tvHospitalName = (TextView) view.findViewById(R.id.tvHospitalName);
            _holder.tvHospitalName.setTypeface(Fonts.getBoldFont());

            _holder.tvRegion = (TextView) view.findViewById(R.id.tvRegion);
            _holder.tvRegion.setTypeface(Fonts.getLightFont());

            _holder.tvHospitalType = (TextView) view.findViewById(R.id.tvHospitalType);
            _holder.tvHospitalType.setTypeface(Fonts.getBoldFont());

            view.setTag(_holder);
        } else {
            _holder = (ViewHolder) view.getTag();
        }

        // getItem yields the adapter's cursor, and moving it to this position keeps getItemInfo on
        // the matching row.
        Cursor cursor = (Cursor) getItem(position);
        cursor.moveToPosition(position);

        HospitalInfo item = null;
        try {
            item = Hospital.getInstance(_Context).getItemInfo(cursor);
            // Reload the full hospital type by its id
            item.setHospitalType(HospitalType.getInstance(_Context).getByID(item.getHospitalType().getTypeId()));
        } catch (ParseException e) {
            Helper.logError(
                    "HospitalSearchAdapter getItemInfo", e);
        }

        if (item != null) {
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                if (!CommonHelper.stringIsNullOrEmpty(item.getArabicName()))
                    _holder.tvHospitalName.setText(item.getArabicName());
                else
                    _holder.tvHospitalName.setText(item.getEnglishName());

                if (!CommonHelper.stringIsNullOrEmpty(item.getRegion().getRegionArabicName()))
                    _holder.tvRegion.setText(item.getRegion().getRegionArabicName());
                else
                    _holder.tvRegion.setText(item.getRegion().getRegionEnglishName());

                // The Arabic label comes from the reloaded type. Example: in Arabic mode with the
                // Arabic name empty, the row shows the English name, yet the type line still shows
                // getTypeAr.
                _holder.tvHospitalType.setText(item.getHospitalType().getTypeAr());

            } else {
                if (!CommonHelper.stringIsNullOrEmpty(item.getEnglishName()))
                    _holder.tvHospitalName.setText(item.getEnglishName());
                else
                    _holder.tvHospitalName.setText(item.getArabicName());

                if (!CommonHelper.stringIsNullOrEmpty(item.getRegion().getRegionEnglishName()))
                    _holder.tvRegion.setText(item.getRegion().getRegionEnglishName());
                else
                    _holder.tvRegion.setText(item.getRegion().getRegionArabicName());

                _holder.tvHospitalType.setText(item.getHospitalType().getTypeEn());
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView tvHospitalName;
        TextView tvRegion;
        TextView tvHospitalType;
    }

}
