/*
 * Draws one search-result row per rehab center from a cursor, using its own row layout rather than
 * the column mapping passed to the constructor. getView reuses or inflates a row and reads the
 * center at the cursor position through RehabCenter. It sets the name and region text in the
 * current app language, falling back to the other language's text when the preferred one is null
 * or empty, and clears the region when there is none.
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
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class RehabCenterSearchAdapter extends SimpleCursorAdapter {

    /**
     * Holder of the row being bound, set on each getView call from a new row or from the recycled
     * row's tag.
     */
    private ViewHolder _holder;
    private Context _Context;

    public RehabCenterSearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

        super(context, layout, c, from, to);

        _Context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Only a new row has its views looked up and its fonts applied. The holder is kept as the
        // tag so recycled rows skip findViewById.
        if (view == null) {
            view = View.inflate(_Context, R.layout.adapter_item_rehab_center_search, null);

            _holder = new ViewHolder();
            _holder.tvRehabCenterName = (TextView) view.findViewById(R.id.tvRehabCenterName);
            _holder.tvRehabCenterRegion = (TextView) view.findViewById(R.id.tvRehabCenterRegion);

            _holder.tvRehabCenterName.setTypeface(Fonts.getBoldFont());
            _holder.tvRehabCenterRegion.setTypeface(Fonts.getLightFont());

            view.setTag(_holder);
        } else {
            _holder = (ViewHolder) view.getTag();
        }

        // getItem yields the adapter's cursor, which is moved here to this position so getItemInfo
        // reads the matching row.
        Cursor cursor = (Cursor) getItem(position);
        cursor.moveToPosition(position);

        RehabCenterInfo rehabCenter;
        try {
            rehabCenter = RehabCenter.getInstance(_Context).getItemInfo(cursor);
        } catch (ParseException e) {
            Helper.logError(
                    "RehabCenterSearchAdapter getItemInfo", e);
            return view;
        }

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            if (!CommonHelper.stringIsNullOrEmpty(rehabCenter.getArabicName()))
                _holder.tvRehabCenterName.setText(rehabCenter.getArabicName());
            else
                _holder.tvRehabCenterName.setText(rehabCenter.getEnglishName());

            // With no region the region text is cleared, so a recycled row drops its earlier
            // region.
            if(rehabCenter.getRegion() != null){
                if (!CommonHelper.stringIsNullOrEmpty(rehabCenter.getRegion().getRegionArabicName()))
                    _holder.tvRehabCenterRegion.setText(rehabCenter.getRegion().getRegionArabicName());
                else
                    _holder.tvRehabCenterRegion.setText(rehabCenter.getRegion().getRegionEnglishName());
            } else
                _holder.tvRehabCenterRegion.setText("");

        } else {
            // Example: in English with a null English name and an Arabic name set, the Arabic name
            // is shown instead.
            if (!CommonHelper.stringIsNullOrEmpty(rehabCenter.getEnglishName()))
                _holder.tvRehabCenterName.setText(rehabCenter.getEnglishName());
            else
                _holder.tvRehabCenterName.setText(rehabCenter.getArabicName());

            if (rehabCenter.getRegion() != null){
                if (!CommonHelper.stringIsNullOrEmpty(rehabCenter.getRegion().getRegionEnglishName()))
                    _holder.tvRehabCenterRegion.setText(rehabCenter.getRegion().getRegionEnglishName());
                else
                    _holder.tvRehabCenterRegion.setText(rehabCenter.getRegion().getRegionArabicName());
            } else
                _holder.tvRehabCenterRegion.setText("");
        }

        return view;
    }

    static class ViewHolder {
        TextView tvRehabCenterName;
        TextView tvRehabCenterRegion;
    }

}
