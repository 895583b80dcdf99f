/*
 * Merges the user's favourite hospitals, health centres, rehab centres, kidney centres and blood
 * banks into one list. update() rebuilds the list from each type's data source, and the
 * constructor calls it once so the list exists before the first getCount. Tapping a row's
 * favourite icon stores that row's id and type in _id and _type and opens a confirmation dialog
 * that reports back through _handler. On a yes, the handler clears the favourite in the data
 * source for that type, reloads the list and resets the pending id and type. Only one removal can
 * be pending at a time; a second tap before the answer overwrites the first.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.libs.common.DialogHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.gis.BuildingType;
import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.BuildingInfo;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class FavAdapter extends BaseAdapter {

    private Context _Context;
    private List<BuildingInfo> _items;
    private ViewHolder _holder;

    /**
     * _id -1 and _type NoBuilding mark that no removal is waiting for an answer.
     */
    private int _id = -1;
    private BuildingType _type = BuildingType.NoBuilding;
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Acts only on a yes and only while a removal is pending; any other answer leaves
                // _id and _type set until the next tap overwrites them.
                if (msg.what == DialogHelper.Result_YES && _id != -1 && _type != BuildingType.NoBuilding) {
                    if (_type == BuildingType.Hospital) {
                        Hospital.getInstance(_Context).setFavorite(false, _id);
                    } else if (_type == BuildingType.HealthCenter) {
                        HealthCenter.getInstance(_Context).setFavorite(false, _id);
                    } else if (_type == BuildingType.RehabCenter) {
                        RehabCenter.getInstance(_Context).setFavorite(false, _id);
                    } else if (_type == BuildingType.KidneyCenter) {
                        // Each type has its own data source; the kidney centre one is obtained
                        // without a context.
                        KidneyCenter.getInstance().setFavorite(false, _id);
                    } else if (_type == BuildingType.BloodBank) {
                        BloodBank.getInstance(_Context).setFavorite(false, _id);
                    }
                    // Reloading rebuilds the whole list, so the removed row disappears and the
                    // view is told to redraw.
                    update();

                    // The reset happens after update(), so a ParseException from update() leaves
                    // the pending id and type in place.
                    _id = -1;
                    _type = BuildingType.NoBuilding;
                }
            } catch (ParseException e) {
                Helper.logError("FavAdapter handleMessage", e);
            }
        }
    };

    public FavAdapter(Context context) throws ParseException {
        _Context = context;
        update();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position in _items only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) _Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.adapter_item_fav, null);
            _holder = new ViewHolder();
            _holder.tvName = (TextView) v.findViewById(R.id.tvName);
            _holder.tvName.setTypeface(Fonts.getBoldFont());
            _holder.tvRegion = (TextView) v.findViewById(R.id.tvRegion);
            _holder.tvRegion.setTypeface(Fonts.getLightFont());
            _holder.tvHospitalType = (TextView) v.findViewById(R.id.tvHospitalType);
            _holder.tvHospitalType.setTypeface(Fonts.getLightFont());
            _holder.btnIsFavorite = (ImageView) v.findViewById(R.id.btnIsFavorite);
            v.setTag(_holder);
        } else {
            _holder = (ViewHolder) v.getTag();
        }

        final BuildingInfo item = _items.get(position);

        if (item != null) {

            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                _holder.tvName.setText(item.getArabicName());
                _holder.tvRegion.setText(item.getRegion().getRegionArabicName());
            } else {
                _holder.tvName.setText(item.getEnglishName());
                _holder.tvRegion.setText(item.getRegion().getRegionEnglishName());
            }

            _holder.btnIsFavorite.setOnClickListener(null);
            // The listener captures this row's item, so a recycled view acts on the item it is
            // bound to now and not on its previous row.
            _holder.btnIsFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _id = item.getBuildingId();
                    _type = item.getBuildingType();
                    // The dialog uses Helper's shared context instead of _Context and gets
                    // _handler to report the user's answer.
                    DialogHelper.confirm(Helper.getContext(), Helper.getContext().getString(R.string.RemoveFromFavoriteTitle),
                            Helper.getContext().getString(R.string.RemoveFromFavoriteBody), _handler);
                }
            });

            // Only hospitals show a type line; the cast relies on items that report Hospital being
            // HospitalInfo objects. Other types get an empty line, which clears text left over in
            // a recycled view.
            switch (item.getBuildingType()) {
                case Hospital:
                    if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                        _holder.tvHospitalType.setText(((HospitalInfo) item).getHospitalType().getTypeAr());
                    } else {
                        _holder.tvHospitalType.setText(((HospitalInfo) item).getHospitalType().getTypeEn());
                    }
                    break;
                default:
                    _holder.tvHospitalType.setText("");
                    break;
            }
        }

        return v;
    }

    public void update() throws ParseException {
        // A fresh list is built on each call, grouped by type in a fixed order. With 2 favourite
        // hospitals and 1 blood bank, positions 0 and 1 are the hospitals and position 2 is the
        // blood bank.
        _items = new ArrayList<BuildingInfo>();

        // Hospital favourites come through HospitalBLL, while the other four types are read
        // straight from their data-layer singletons.
        List<HospitalInfo> list = HospitalBLL.getFavorites(_Context);
        for (HospitalInfo hospitalInfo : list) {
            _items.add(hospitalInfo);
        }

        List<HealthCenterInfo> list1 = HealthCenter.getInstance(_Context).getFavorites();
        for (HealthCenterInfo healthCenterInfo : list1) {
            _items.add(healthCenterInfo);
        }

        List<RehabCenterInfo> list2 = RehabCenter.getInstance(_Context).getFavorites();
        for (RehabCenterInfo rehabCenterInfo : list2) {
            _items.add(rehabCenterInfo);
        }

        List<KidneyCenterInfo> list3 = KidneyCenter.getInstance().getFavorites();
        for (KidneyCenterInfo kidneyCenterInfo : list3) {
            _items.add(kidneyCenterInfo);
        }

        List<BloodBankInfo> list4 = BloodBank.getInstance(_Context).getFavorites();
        for (BloodBankInfo bloodBankInfo : list4) {
            _items.add(bloodBankInfo);
        }

        // The adapter view redraws only after the notification; without it, it would keep showing
        // the old rows.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvRegion;
        TextView tvHospitalType;
        ImageView btnIsFavorite;
    }

}
