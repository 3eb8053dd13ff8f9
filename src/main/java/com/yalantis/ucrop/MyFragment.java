/*
 * Shows a six-step progress indicator and lets the host move it to a given step with animation.
 * The indicator exists only after the view is created, so step changes must come after that.
 */
package com.yalantis.ucrop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.shuhart.stepview.StepView;

public class MyFragment extends Fragment {
    StepView stepView;
    int step_count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        View view;
        view=inflater.inflate(R.layout.fragment_my,container,false);
        stepView = (StepView) view.findViewById(R.id.step_view);
        // The builder settings take effect only when commit() is called below; the step count, 700
        // ms animation and gray next-step circle come from here.
        StepView.State st_states =stepView.getState()
                .animationType(0)
                .stepsNumber(6)
                .animationDuration(700)
                .nextStepCircleEnabled(true)
                .nextStepCircleColor(Color.GRAY);
        st_states.commit();
        // Tapping a step only prints its index and does not change the current step.
        stepView.setOnStepClickListener(new StepView.OnStepClickListener() {
            @Override
            public void onStepClick(int step) {

                System.out.println("########## step "+step);
            }
        });
        return view;


    }

    /**
     * Requires onCreateView to have run first, since stepView is null until then.
     */
    public void setStep_count(int step) {
        stepView.go(step, true);
    }
}
