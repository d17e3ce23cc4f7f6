/*
 * Adapts a list of star doctors into ranked rows, one row of item_stardoctor per doctor, showing
 * rank, avatar, name, hospital and title. getView builds a row only when no recycled view is
 * offered and otherwise reuses the ViewHolder kept in the row's tag, then fills every field from
 * the doctor at that position.
 */
package cc.fenvetia.communitydoctor.activity.HomeView.MainFragment.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.HomeWelcomeEntity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class StarDoctorAdapter extends BaseAdapter {

    private Context context;
    private List<HomeWelcomeEntity.StarDoctor> doctors;

    public StarDoctorAdapter(Context context, List<HomeWelcomeEntity.StarDoctor> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        // The doctor list passed to the constructor must not be null, because the row count is
        // read straight from it.
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order rather than any doctor identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views looked up once; recycled rows carry their
        // holder in the tag, so the lookups are skipped.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_stardoctor, null);
            holder = new ViewHolder();
            holder.rankNumber = (TextView) convertView.findViewById(R.id.tv_ranknumber);
            holder.name = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_doctoravatar);
            holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The rank is the 1-based position, so the doctor at position 0 shows "1" and the one at
        // position 4 shows "5".
        holder.rankNumber.setText(""+(position+1)); //排名
        holder.avatar.setImageURI(Uri.parse(doctors.get(position).avatar_url));
        holder.name.setText(doctors.get(position).real_name);
        holder.hospital.setText(doctors.get(position).hospital);
        holder.title.setText(doctors.get(position).title);
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row needs no further findViewById calls.
     */
    class ViewHolder{
        TextView rankNumber; //排名
        SimpleDraweeView avatar; //头像
        TextView name;     //姓名
        TextView hospital; //医院
        TextView title;    //职称
    }
}
