/*
 * Draws one search-result row per health center from a cursor, using its own row layout instead of
 * the column-to-view mapping given to the constructor. For each position, getView reuses or
 * inflates a row and reads the health center at that cursor row through the HealthCenter data
 * access object. It then fills the name and region text in the current app language, falling back
 * to the other language when the preferred text is null or empty.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.model.HealthCenterInfo;

public class HealthCenterSearchAdapter extends SimpleCursorAdapter {

    /**
     * Holds the holder of the row being bound. getView sets it on every call before use, either
     * from a new row or from the recycled row's tag.
     */
    private ViewHolder _holder;
    private Context _Context;

    public HealthCenterSearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

        super(context, layout, c, from, to);

        _Context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A new row has its views looked up and its fonts set once. The holder is stored as the
        // row's tag so recycled rows skip findViewById.
        if (view == null) {
            view = View.inflate(_Context, R.layout.adapter_item_health_center_search, null);

            _holder = new ViewHolder();
            _holder.tvHealthCenterName = (TextView) view.findViewById(R.id.tvHealthCenterName);
            _holder.tvHealthCenterRegion = (TextView) view.findViewById(R.id.tvHealthCenterRegion);

            _holder.tvHealthCenterName.setTypeface(Fonts.getBoldFont());
            _holder.tvHealthCenterRegion.setTypeface(Fonts.getLightFont());

            view.setTag(_holder);
        } else {
            _holder = (ViewHolder) view.getTag();
        }

        // getItem yields the adapter's cursor, which is moved to this position again so
        // getItemInfo reads the right row.
        Cursor cursor = (Cursor) getItem(position);
        cursor.moveToPosition(position);

        HealthCenterInfo healthCenter;
        try {
            healthCenter = HealthCenter.getInstance(_Context).getItemInfo(cursor);
        } catch (ParseException e) {
            Helper.logError(
                    "HealthCenterSearchAdapter getItemInfo", e);
            return view;
        }

        // Example: in Arabic, with an empty Arabic name and an English name set, the English name
        // is shown. The region text follows the same fallback.
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            if (!CommonHelper.stringIsNullOrEmpty(healthCenter.getArabicName()))
                _holder.tvHealthCenterName.setText(healthCenter.getArabicName());
            else
                _holder.tvHealthCenterName.setText(healthCenter.getEnglishName());

            // With no region the region text is cleared, so a recycled row drops its earlier
            // region.
            if(healthCenter.getRegion() != null){
                if (!CommonHelper.stringIsNullOrEmpty(healthCenter.getRegion().getRegionArabicName()))
                    _holder.tvHealthCenterRegion.setText(healthCenter.getRegion().getRegionArabicName());
                else
                    _holder.tvHealthCenterRegion.setText(healthCenter.getRegion().getRegionEnglishName());
            } else
                _holder.tvHealthCenterRegion.setText("");

        } else {
            if (!CommonHelper.stringIsNullOrEmpty(healthCenter.getEnglishName()))
                _holder.tvHealthCenterName.setText(healthCenter.getEnglishName());
            else
                _holder.tvHealthCenterName.setText(healthCenter.getArabicName());

            if (healthCenter.getRegion() != null) {
                if (!CommonHelper.stringIsNullOrEmpty(healthCenter.getRegion().getRegionEnglishName()))
                    _holder.tvHealthCenterRegion.setText(healthCenter.getRegion().getRegionEnglishName());
                else
                    _holder.tvHealthCenterRegion.setText(healthCenter.getRegion().getRegionArabicName());
            } else
                _holder.tvHealthCenterRegion.setText("");
        }
        return view;
    }

    static class ViewHolder {
        TextView tvHealthCenterName;
        TextView tvHealthCenterRegion;
    }

}
