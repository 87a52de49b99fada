/*
 * Shows DFModelBottom with a title, two rows and the second row preselected, then lays out its
 * list and taps the first row. It checks that the callback got that row and that the dialog's
 * fragment is gone from the FragmentManager.
 */
package com.tortarel.jht.basemodule.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The bottom list dialog, shown through DFBase, hands the tapped row to its callback and closes. */
@RunWith(RobolectricTestRunner.class)
public class DFModelBottomTest {

    @Test
    public void tappingARowAnswersTheCallbackAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        DFModelBeanImpl cash = new DFModelBeanImpl("现金", "1");
        DFModelBeanImpl card = new DFModelBeanImpl("银行卡", "2");
        // A one-element array lets the lambda store the chosen row, since it cannot reassign a
        // local.
        DFModelBeanImpl[] chosen = new DFModelBeanImpl[1];

        DFModelBottom<DFModelBeanImpl> dialog = DFModelBottom.show(fm, "收款方式",
                new ArrayList<>(Arrays.asList(cash, card)), card, t -> chosen[0] = t);
        // requireView throws when the fragment has no view yet, so this also checks that show
        // brings the dialog's view up at once.
        View root = dialog.requireView();
        assertEquals("收款方式", ((TextView) root.findViewById(R.id.title_tv)).getText().toString());
        RecyclerView rv = root.findViewById(R.id.rv);
        // The RecyclerView creates its rows only once measured and laid out; 720 wide and up to
        // 1280 high leaves room for both rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        assertEquals(2, rv.getChildCount());
        TextView second = rv.getChildAt(1).findViewById(R.id.name_tv);
        assertTrue("the passed-in choice is marked", second.isSelected());

        rv.getChildAt(0).performClick();
        // Runs work posted to the main looper, such as the dismissal, before checking that no
        // fragment remains under the DFModelBottom tag.
        ShadowLooper.idleMainLooper();
        assertEquals(cash, chosen[0]);
        assertNull(fm.findFragmentByTag("DFModelBottom"));
    }
}
