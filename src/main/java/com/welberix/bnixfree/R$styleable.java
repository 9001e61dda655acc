/*
 * Groups a fixed attribute-id array, a shared singleton and three static flags with static helpers
 * used in constraint layout solving and bit testing. checkMatchParent pins a widget's anchors to
 * fixed solver values on each axis whose dimension-behaviour codes match. The result is written
 * straight into the widget's position, size and resolution fields. enabled and remapIndex are pure
 * integer helpers. zza implements zzdq and returns what the measurement chain zznn.zza.zza().zzm()
 * yields.
 */
package com.welberix.bnixfree;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import com.google.android.gms.internal.measurement.zznn;
import com.google.android.gms.measurement.internal.zzdq;
import com.google.android.gms.measurement.internal.zzdt;
import com.google.android.gms.measurement.internal.zzdu;

public final class R$styleable implements zzdq {
    /**
     * The fifteen attribute ids in alphabetical order; the position of each entry is its index in
     * this array.
     */
    public static final int[] CircularProgressBar = {R.attr.animateProgress, R.attr.backgroundStrokeColor, R.attr.backgroundStrokeWidth, R.attr.drawBackgroundStroke, R.attr.foregroundStrokeCap, R.attr.foregroundStrokeColor, R.attr.foregroundStrokeWidth, R.attr.indeterminate, R.attr.indeterminateMinimumAngle, R.attr.indeterminateRotationAnimationDuration, R.attr.indeterminateSweepAnimationDuration, R.attr.maximum, R.attr.progress, R.attr.progressAnimationDuration, R.attr.startAngle};
    /**
     * One shared instance, created when the class is initialised.
     */
    public static final R$styleable instance = new R$styleable();
    /**
     * Three static, mutable booleans that all start false.
     */
    public static boolean[] flags = new boolean[3];

    // Pins a widget that matches its parent directly to the parent's bounds, minus its margins.
    public static void checkMatchParent(ConstraintWidgetContainer container, LinearSystem system,
            ConstraintWidget widget) {
        // Both resolutions are reset to -1 first, so an axis that is not pinned below ends at -1;
        // a pinned axis is set to 2.
        widget.mHorizontalResolution = -1;
        widget.mVerticalResolution = -1;
        // The horizontal pinning runs only when the container's first behaviour code is not 2 and
        // the widget's is 4.
        if (container.mListDimensionBehaviors[0] != 2 && widget.mListDimensionBehaviors[0] == 4) {
            int left = widget.mLeft.mMargin;
            int right = container.getWidth() - widget.mRight.mMargin;
            ConstraintAnchor leftAnchor = widget.mLeft;
            leftAnchor.mSolverVariable = system.createObjectVariable(leftAnchor);
            ConstraintAnchor rightAnchor = widget.mRight;
            rightAnchor.mSolverVariable = system.createObjectVariable(rightAnchor);
            // Both edges become constants in the solver. Example: a container 300 wide with left
            // margin 10 and right margin 20 gives left 10, right 280 and width 270.
            system.addEquality(widget.mLeft.mSolverVariable, left);
            system.addEquality(widget.mRight.mSolverVariable, right);
            widget.mHorizontalResolution = 2;
            widget.mX = left;
            int width = widget.mWidth = right - left;
            int minWidth = widget.mMinWidth;
            // If mMinWidth is larger, for example 300, mWidth is raised to 300, while the solver
            // equalities stay at 10 and 280.
            if (width < minWidth) {
                widget.mWidth = minWidth;
            }
        }
        if (container.mListDimensionBehaviors[1] != 2 && widget.mListDimensionBehaviors[1] == 4) {
            int top = widget.mTop.mMargin;
            int bottom = container.getHeight() - widget.mBottom.mMargin;
            ConstraintAnchor topAnchor = widget.mTop;
            topAnchor.mSolverVariable = system.createObjectVariable(topAnchor);
            ConstraintAnchor bottomAnchor = widget.mBottom;
            bottomAnchor.mSolverVariable = system.createObjectVariable(bottomAnchor);
            system.addEquality(widget.mTop.mSolverVariable, top);
            system.addEquality(widget.mBottom.mSolverVariable, bottom);
            // The baseline is pinned at top plus the baseline distance, for example top 5 and
            // distance 12 give 17. This happens only when the distance is positive or mVisibility
            // is 8.
            if (widget.mBaselineDistance > 0 || widget.mVisibility == 8) {
                ConstraintAnchor baselineAnchor = widget.mBaseline;
                baselineAnchor.mSolverVariable = system.createObjectVariable(baselineAnchor);
                system.addEquality(widget.mBaseline.mSolverVariable, widget.mBaselineDistance + top);
            }
            widget.mVerticalResolution = 2;
            widget.mY = top;
            int height = widget.mHeight = bottom - top;
            int minHeight = widget.mMinHeight;
            if (height < minHeight) {
                widget.mHeight = minHeight;
            }
        }
    }

    /**
     * True only when every bit of bit is set in target: target 0b0110 with bit 0b0100 is true,
     * with 0b0101 false. A bit of 0 always gives true.
     */
    public static final boolean enabled(int target, int bit) {
        return (target & bit) == bit;
    }

    // Maps 0..4 to 1..5; anything else maps to 0.
    public static int remapIndex(int index) {
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        return index != 4 ? 0 : 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    @Override
    public Object zza() {
        // Reading the static field zzdu.zza makes the JVM initialise zzdu before the chained call;
        // the value itself is not used.
        zzdt unused = zzdu.zza;
        return zznn.zza.zza().zzm();
    }
}
