package com.galvanix.accesscontrol.modules.booking.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Hosts a BookingWizard's steps one at a time; a step is told it is shown once its fragment has started. Answers
 * the filled booking in EXTRA_BOOKING, or RESULT_CANCELED.
 */
public class BookingWizardActivity extends AppCompatActivity {
    public static final String EXTRA_WIZARD = "EXTRA_WIZARD";
    public static final String EXTRA_BOOKING = "EXTRA_BOOKING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookingWizardViewModel viewModel = new ViewModelProvider(this).get(BookingWizardViewModel.class);
        viewModel.onStep.observe(this, step -> getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, step.getFragment())
                .runOnCommit(() -> viewModel.navigate(step))
                .commit());
        viewModel.onFinish.observe(this, booking -> {
            setResult(booking == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra(EXTRA_BOOKING, booking));
            finish();
        });
        viewModel.start(getIntent().getParcelableExtra(EXTRA_WIZARD));
    }

    /** A step's page: a column with the step's title on top. */
    public static LinearLayout page(Context context, @StringRes int title) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        page.addView(titleView);
        return page;
    }
}
