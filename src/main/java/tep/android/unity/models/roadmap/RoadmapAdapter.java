/*
 * Feeds a RecyclerView a strip of roadmap artwork, five image tiles per row, over a fixed count of
 * 106 rows. Each bound tile gets a drawable looked up by a name built from its image number,
 * counting down from 529 so that row 0 shows the highest numbers. Each tile also gets a click
 * listener that opens LevelActivity when its number is in the button tile table. The inflated
 * layout id, the Context used for resources and activity launches, and that table are the state
 * shared by the binding step.
 */
package tep.android.unity.models.roadmap;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import tep.android.unity.LevelActivity;

public class RoadmapAdapter extends RecyclerView.Adapter<RoadmapAdapter.ViewHolder> {

    /**
     * Layout resource id given by the creator and inflated for every row.
     */
    private int rowLayout;
    /**
     * Used both to resolve drawables by name and to start LevelActivity from tile clicks.
     */
    private Context mContext;
    private List<Roadmap> roadmapTiles;

    // image numbers of the tiles that open the level screen
    private int[] mButtonTiles = {22, 36, 43, 52, 66, 78, 96, 122, 143, 171, 192, 208, 221, 237, 253};

    /**
     * Holds one ImageView field per tile of a row, which onBindViewHolder fills with an image and
     * a click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView tile1;
        public ImageView tile2;
        public ImageView tile3;
        public ImageView tile4;
        public ImageView tile5;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public RoadmapAdapter(int rowLayout, Context context) {
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View v =  LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void onBindViewHolder(ViewHolder holder, int position){

        // Highest image number: with 106 rows of five tiles, numbers run from 529 at row 0 tile 1
        // down to 0 at row 105 tile 5, which is 530 images in all.
        int offset = 529;
        int resourceId;

        //tile 1
        int imageName = 0 + (position * 5);
        // Counts down from the offset, so for position 2, tile 1 is 529 - 10 = 519 and tile 5 is
        // 529 - 14 = 515.
        imageName = offset - imageName;
        // The number is appended without padding, so 529 gives roadmap_720_00529 and 7 gives
        // roadmap_720_007. getIdentifier returns 0 when no drawable has that name, and getDrawable
        // then throws Resources.NotFoundException.
        resourceId = mContext.getResources().getIdentifier("roadmap_720_00"+imageName , "drawable", mContext.getPackageName());
        holder.tile1.setImageDrawable(mContext.getResources().getDrawable(resourceId));
        // Copies the reassigned imageName into a final local so the anonymous listener can capture
        // this tile's number.
        final int finalImageName1 = imageName;
        // setOnClickListener replaces any listener left from an earlier bind of this recycled row,
        // so each tile reacts to the number it shows now.
        holder.tile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans the whole table with no break, and the entries are distinct, so a match
                // starts LevelActivity once. For example, 22 is tile 3 of row 101, since 529 - (2
                // + 505) = 22.
                for (int number : mButtonTiles) {
                    if(number == finalImageName1){
                        // The intent carries no extras, so every button tile opens the same level
                        // screen.
                        Intent levelIntent = new Intent(mContext, LevelActivity.class);
                        mContext.startActivity(levelIntent);
                    }
                }
            }
        });

        //tile 2
        imageName = 1 + (position * 5);
        // Each later tile adds its index within the row (1 to 4) before subtracting, and otherwise
        // repeats tile 1's lookup and listener.
        imageName = offset - imageName;
        resourceId = mContext.getResources().getIdentifier("roadmap_720_00"+imageName , "drawable", mContext.getPackageName());
        final int finalImageName2 = imageName;
        holder.tile2.setImageDrawable(mContext.getResources().getDrawable(resourceId));
        holder.tile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int number : mButtonTiles) {
                    if(number == finalImageName2){
                        Intent levelIntent = new Intent(mContext, LevelActivity.class);
                        mContext.startActivity(levelIntent);
                    }
                }
            }
        });

        //tile 3
        imageName = 2 + (position * 5);
        imageName = offset - imageName;
        resourceId = mContext.getResources().getIdentifier("roadmap_720_00"+imageName , "drawable", mContext.getPackageName());
        final int finalImageName3 = imageName;
        holder.tile3.setImageDrawable(mContext.getResources().getDrawable(resourceId));
        holder.tile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int number : mButtonTiles) {
                    if(number == finalImageName3){
                        Intent levelIntent = new Intent(mContext, LevelActivity.class);
                        mContext.startActivity(levelIntent);
                    }
                }
            }
        });

        //tile 4
        imageName = 3 + (position * 5);
        imageName = offset - imageName;
        resourceId = mContext.getResources().getIdentifier("roadmap_720_00"+imageName , "drawable", mContext.getPackageName());
        final int finalImageName4 = imageName;
        holder.tile4.setImageDrawable(mContext.getResources().getDrawable(resourceId));
        holder.tile4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int number : mButtonTiles) {
                    if(number == finalImageName4){
                        Intent levelIntent = new Intent(mContext, LevelActivity.class);
                        mContext.startActivity(levelIntent);
                    }
                }
            }
        });

        //tile 5
        imageName = 4 + (position * 5);
        imageName = offset - imageName;
        resourceId = mContext.getResources().getIdentifier("roadmap_720_00"+imageName , "drawable", mContext.getPackageName());
        final int finalImageName5 = imageName;
        holder.tile5.setImageDrawable(mContext.getResources().getDrawable(resourceId));
        holder.tile5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int number : mButtonTiles) {
                    if(number == finalImageName5){
                        Intent levelIntent = new Intent(mContext, LevelActivity.class);
                        mContext.startActivity(levelIntent);
                    }
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which holds steady because the row count never changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed and does not depend on any data list. Raising it past 106 would
        // push image numbers below 0 and ask for names such as roadmap_720_00-1.
        return 106;
    }
}
