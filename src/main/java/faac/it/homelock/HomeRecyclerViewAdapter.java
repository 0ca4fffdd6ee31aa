/*
 * Feeds a RecyclerView a home screen made of a fixed top section followed by one row per
 * partition. getItemCount adds three fixed rows to the partition count. getItemViewType maps each
 * position to a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the holder by position, casting it to the class created for that type. Clicks on the
 * scenario row's buttons pass a fixed index to the shared listener. The constructor stores the
 * given list references, so their contents are read on every count and bind.
 */
package faac.it.homelock;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Extends the raw Adapter type, so holders arrive as the base ViewHolder and onBindViewHolder must
 * cast them itself.
 */
public class HomeRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * The three type values must stay distinct, because onCreateViewHolder tells them apart only
     * by equality.
     */
    private static final int HEADER_TYPE=0;
    private static final int PARTITION_TYPE=1;
    private static final int SCENARIO_TYPE=2;

    /**
     * May be null; every click handler checks it at click time and does nothing when it is
     * missing.
     */
    OnHomeInteractionListener listener;
    /**
     * Only entries whose id is 1 to 6, 8 or 9 change the scenario row; entries with any other id
     * are skipped.
     */
    List<Scenario> scenarios;
    /**
     * Must be non-null, since getItemCount calls size() on it; a row at position p shows the
     * element at p - 3.
     */
    List<Partition> partitions;

    public HomeRecyclerViewAdapter(OnHomeInteractionListener listener, List<Scenario> scenarios, List<Partition> partitions) {
        this.listener = listener;
        this.scenarios = scenarios;
        this.partitions = partitions;
    }

    /**
     * Buttons 0, 7, 8 and 9 are image buttons and get no text, buttons 1 to 6 carry text labels,
     * and slots 8 and 9 are labelled through the separate sensor text views.
     */
    class ScenarioViewHolder extends RecyclerView.ViewHolder {
        public ImageButton scenarioButton0;
        public ImageButton scenarioButton7;
        public ImageButton scenarioButton8;
        public ImageButton scenarioButton9;
        public Button scenarioButton1;
        public Button scenarioButton2;
        public Button scenarioButton3;
        public Button scenarioButton4;
        public Button scenarioButton5;
        public Button scenarioButton6;
        TextView textSensor8;
        TextView textSensor9;

        public ScenarioViewHolder(View view) {
            super(view);
            textSensor8 = view.findViewById(R.id.text_sensor_8);
            textSensor9 = view.findViewById(R.id.text_sensor_9);

            scenarioButton0 = view.findViewById(R.id.button_sensor_0);
            scenarioButton7 = view.findViewById(R.id.button_sensor_7);
            scenarioButton8 = view.findViewById(R.id.button_sensor_8);
            scenarioButton9 = view.findViewById(R.id.button_sensor_9);
            scenarioButton1 = view.findViewById(R.id.button_sensor_1);
            scenarioButton2 = view.findViewById(R.id.button_sensor_2);
            scenarioButton3 = view.findViewById(R.id.button_sensor_3);
            scenarioButton4 = view.findViewById(R.id.button_sensor_4);
            scenarioButton5 = view.findViewById(R.id.button_sensor_5);
            scenarioButton6 = view.findViewById(R.id.button_sensor_6);
        }
    }

    /**
     * Holds a partition row's name label and the image that shows the partition's state.
     */
    class PartitionViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView statusImage;
        public PartitionViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            statusImage = view.findViewById(R.id.status_image);
        }

    }

    @Override
    public int getItemCount() {
        // Example: with 2 partitions the count is 5, and positions 3 and 4 show partitions 0 and
        // 1. An empty list still yields the three fixed rows.
        return partitions.size() + 3;
    }

    // Row 0: home header, row 1: scenarios, row 2: partitions header, rows 3+: partitions
    @Override
    public int getItemViewType(int position) {
        // Both header rows share HEADER_TYPE and so the same holder class.
        int type = HEADER_TYPE;
        // Position 0 skips this block and keeps the default HEADER_TYPE.
        if(position > 0 ) {
            if (position > 2) {
                type = PARTITION_TYPE;
            } else if (position == 2) {
                type = HEADER_TYPE;
            } else {
                type = SCENARIO_TYPE;
            }
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than PARTITION_TYPE or SCENARIO_TYPE produces a header row.
        if(viewType == PARTITION_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partition_row, parent, false);
            viewHolder = new PartitionViewHolder(view);
        } else if(viewType == SCENARIO_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scenario_row, parent, false);
            viewHolder = new ScenarioViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_row, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // These position checks must match getItemViewType, or the casts below fail. For example,
        // position 2 was given HEADER_TYPE, so its holder is a HeaderViewHolder.
        if(position == 0) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.name.setText(R.string.your_home);
        } else if(position == 2) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.name.setText(R.string.partitions);
        } else if (position > 2) {
            final PartitionViewHolder partitionViewHolder = (PartitionViewHolder) holder;
            // Subtracts the three fixed rows to get the list index, so position 3 maps to index 0.
            final Partition partition = partitions.get(position - 3);

            partitionViewHolder.name.setText(partition.getName());

            // State 1 shows ic_disarmed, 0 shows ic_armed and 2 shows ic_alarm. Any other value,
            // including negatives, falls through to ic_tamper.
            int state = partition.getState();
            if(state == 1) {
                partitionViewHolder.statusImage.setImageResource(R.drawable.ic_disarmed);
            } else if (state == 0) {
                partitionViewHolder.statusImage.setImageResource(R.drawable.ic_armed);
            } else if (state == 2) {
                partitionViewHolder.statusImage.setImageResource(R.drawable.ic_alarm);
            } else {
                partitionViewHolder.statusImage.setImageResource(R.drawable.ic_tamper);
            }
        } else {
            // Only position 1 reaches this branch, and it was given SCENARIO_TYPE.
            final ScenarioViewHolder scenarioViewHolder = (ScenarioViewHolder)holder;

            // Buttons 0 and 7 only get click handlers, and their text and enabled state are left
            // unchanged.
            scenarioViewHolder.scenarioButton0.setOnClickListener((View v) ->{
                if (null != listener)
                    listener.onScenarioInteractionListener(0);
            });
            scenarioViewHolder.scenarioButton7.setOnClickListener((View v) ->{
                if (null != listener)
                    listener.onScenarioInteractionListener(7);
            });

            // Resets every slot to its default label and handler on each bind, so a recycled
            // holder never keeps a name from an earlier bind. Pass 7 matches no case and does
            // nothing, because button 7 is wired above.
            for(int i=1; i <10; i++)  {
                switch (i) {
                    case 1:
                        // This default label stays unless the scenarios list holds an entry with
                        // id 1, which replaces it in the loop below.
                        scenarioViewHolder.scenarioButton1.setText("Scenario 1");
                        scenarioViewHolder.scenarioButton1.setEnabled(true);
                        scenarioViewHolder.scenarioButton1.setOnClickListener((View v) -> {
                            if (null != listener)
                                listener.onScenarioInteractionListener(1);
                        });
                        break;
                    case 2:
                        scenarioViewHolder.scenarioButton2.setText("Scenario 2");
                        scenarioViewHolder.scenarioButton2.setEnabled(true);
                        scenarioViewHolder.scenarioButton2.setOnClickListener((View v) -> {
                            if(null != listener)
                                listener.onScenarioInteractionListener(2);
                        });
                        break;
                    case 3:
                        scenarioViewHolder.scenarioButton3.setText("Scenario 3");
                        scenarioViewHolder.scenarioButton3.setEnabled(true);
                        scenarioViewHolder.scenarioButton3.setOnClickListener((View v) -> {
                            if(null != listener)
                                listener.onScenarioInteractionListener(3);
                        });
                        break;
                    case 4:
                        scenarioViewHolder.scenarioButton4.setText("Scenario 4");
                        scenarioViewHolder.scenarioButton4.setEnabled(true);
                        scenarioViewHolder.scenarioButton4.setOnClickListener((View v) -> {
                            if(null != listener)
                                listener.onScenarioInteractionListener(4);
                        });
                        break;
                    case 5:
                        scenarioViewHolder.scenarioButton5.setText("Scenario 5");
                        scenarioViewHolder.scenarioButton5.setEnabled(true);
                        scenarioViewHolder.scenarioButton5.setOnClickListener((View v) -> {
                            if (null != listener)
                                listener.onScenarioInteractionListener(5);
                        });
                        break;
                    case 6:
                        scenarioViewHolder.scenarioButton6.setText("Scenario 6");
                        scenarioViewHolder.scenarioButton6.setEnabled(true);
                        scenarioViewHolder.scenarioButton6.setOnClickListener((View v) -> {
                            if (null != listener)
                                listener.onScenarioInteractionListener(6);
                        });
                        break;
                    case 8:
                        // Slot 8 is labelled through its text view, since the image button beside
                        // it shows no text.
                        scenarioViewHolder.textSensor8.setText("Parziale 1");
                        scenarioViewHolder.scenarioButton8.setOnClickListener((View v) -> {
                            if (null != listener)
                                listener.onScenarioInteractionListener(8);
                        });
                        break;
                    case 9:
                        scenarioViewHolder.textSensor9.setText("Parziale 2");
                        scenarioViewHolder.scenarioButton9.setOnClickListener((View v) -> {
                            if (null != listener)
                                listener.onScenarioInteractionListener(9);
                        });
                        break;
                }
            }
            // Must run after the defaults loop, or the defaults would overwrite the names. If two
            // scenarios share an id, the later one in the list sets the label.
            for (Scenario s : scenarios) {
                int id = s.getId();
                switch(id) {
                    case 1:
                        scenarioViewHolder.scenarioButton1.setText(s.getName());
                        break;
                    case 2:
                        scenarioViewHolder.scenarioButton2.setText(s.getName());
                        break;
                    case 3:
                        scenarioViewHolder.scenarioButton3.setText(s.getName());
                        break;
                    case 4:
                        scenarioViewHolder.scenarioButton4.setText(s.getName());
                        break;
                    case 5:
                        scenarioViewHolder.scenarioButton5.setText(s.getName());
                        break;
                    case 6:
                        scenarioViewHolder.scenarioButton6.setText(s.getName());
                        break;
                    case 8:
                        // Ids 8 and 9 rename the text views beside the image buttons, not the
                        // buttons themselves.
                        scenarioViewHolder.textSensor8.setText(s.getName());
                        break;
                    case 9:
                        scenarioViewHolder.textSensor9.setText(s.getName());
                        break;
                }
            }
        }
    }
}
