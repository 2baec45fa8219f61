/*
 * An activity that only inflates the test layout in onCreate, with no listeners or other lifecycle
 * handling.
 */
package tep.android.unity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.nlmartian.silkcal.DayPickerView;

public class Test extends AppCompatActivity {

    private DayPickerView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    }
}
