/*
 * Binds a list of ExerciseAfter items to RecyclerView rows inflated from a layout id the caller
 * supplies. Each ViewHolder finds its four views once. Binding then fills the icon and title, and
 * splits the item's description at its last space into a value and a unit. The list reference is
 * stored as passed in, so the item count and rows follow that list's contents.
 */
package tep.android.unity.models.exercise_after;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tep.android.unity.R;

/**
 * Shows the summary tiles built by ExerciseAfterManager, one per ExerciseAfter: icon, value,
 * unit and title.
 */
public class ExerciseAfterAdapter extends RecyclerView.Adapter<ExerciseAfterAdapter.ViewHolder> {

    private List<ExerciseAfter> mExerciseAfters;
    /**
     * This layout is inflated for every row and must define the four view ids the ViewHolder looks
     * up.
     */
    private int rowLayout;
    /**
     * Used only to resolve each item's icon resource id.
     */
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public TextView mValue;
        public TextView mUnit;
        public TextView mTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            // The lookups run once per holder rather than on every bind, so recycled rows reuse
            // these references.
            mIcon = (ImageView) itemView.findViewById(R.id.exercise_after_icon);
            mValue = (TextView) itemView.findViewById(R.id.exercise_after_value);
            mUnit = (TextView) itemView.findViewById(R.id.exercise_after_unit);
            mTitle = (TextView) itemView.findViewById(R.id.exercise_after_title);
        }
    }

    public ExerciseAfterAdapter(List<ExerciseAfter> exerciseAfters, int rowLayout, Context context) {
        this.mExerciseAfters = exerciseAfters;
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params be applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The description arrives formatted, e.g. "3.5 km" or "5 min 30 sec"; its last word is shown as
     * the unit, the rest as the value. A missing description (no unit setting) shows empty.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExerciseAfter exerciseAfter = mExerciseAfters.get(position);

        String description = exerciseAfter.getmDescription() == null ? "" : exerciseAfter.getmDescription();
        // For "5 min 30 sec" the last space is at index 8, so the value becomes "5 min 30" and the
        // unit "sec".
        int lastSpace = description.lastIndexOf(' ');

        holder.mIcon.setImageResource(exerciseAfter.getImageResourceId(mContext));
        // With no space in the text, for example "42", the whole text is the value and the unit is
        // empty.
        holder.mValue.setText(lastSpace < 0 ? description : description.substring(0, lastSpace));
        holder.mUnit.setText(lastSpace < 0 ? "" : description.substring(lastSpace + 1));
        holder.mTitle.setText(exerciseAfter.getmTitle());
    }

    @Override
    public int getItemCount() {
        // The size is read on every call, so items added to the list show up once the adapter is
        // notified.
        return mExerciseAfters.size();
    }
}
