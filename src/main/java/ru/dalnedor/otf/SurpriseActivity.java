/*
 * Plays a short reward animation and then closes itself without a transition. The number of sweets
 * comes from the launching intent and defaults to one. Once the box has been laid out, each sweet
 * is added off one screen edge, alternating sides, and flies into the box on a staggered delay.
 * After a delay that depends on the count, the cover slides onto the box. When the cover stops,
 * the done label pulses and the activity finishes two seconds later.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.dalnedor.otf.core.Utils;

public class SurpriseActivity extends AppCompatActivity {

    public static final String PARAM_SWEET_COUNT = "sweet_count";
    private static final int SWEET_SIZE = 70;

    private ImageView ivBox, ivBoxCover;
    private FrameLayout layoutSweet;
    private TextView tvDone;
    private int sweetCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surprise);
        ivBox = findViewById(R.id.ivBox);
        ivBoxCover = findViewById(R.id.ivBoxCover);
        layoutSweet = findViewById(R.id.layoutSweet);
        tvDone = findViewById(R.id.tvDone);
        sweetCount = getIntent().getIntExtra(PARAM_SWEET_COUNT, 1);

        // Posting to the box defers the work until after layout, so the box position and measured
        // size read in animateSweet are real values rather than zero.
        ivBox.post(() -> {
            // Starting with false makes the first sweet come from the right edge, the second from
            // the left, and so on.
            boolean fromLeft = false;
            for(int i=0; i<sweetCount; i++) {
                animateSweet(createSweetImageView(fromLeft), i);
                fromLeft = !fromLeft;
            }
            // The cover waits 600 ms per sweet for up to six sweets and 450 ms per sweet beyond
            // that, so six sweets give 3600 ms and seven give 3150 ms.
            new Handler().postDelayed(this::animateBoxCover, sweetCount>6? sweetCount*450: sweetCount*600);
        });
    }


    private ImageView createSweetImageView(boolean fromLeft) {
        ImageView ivSweet = new ImageView(this);
        ivSweet.setVisibility(View.GONE);
        layoutSweet.addView(ivSweet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ivSweet.setImageDrawable(getDrawable(R.drawable.ic_vv_sweet));
        ivSweet.getLayoutParams().width = SWEET_SIZE;
        ivSweet.getLayoutParams().height = SWEET_SIZE;

        // A 70 px sweet starts at x = -70 when coming from the left, which is just off screen, or
        // at screen width plus 70 when coming from the right.
        ivSweet.setX(fromLeft? ivSweet.getLayoutParams().width*-1:Utils.getScreenWidth(this)+ivSweet.getLayoutParams().width);
        ivSweet.setY(Utils.getScreenHeight(this)/4);
        // Raises the box to the top of its parent's drawing order again after each new sweet is
        // added.
        ivBox.bringToFront();
        ivSweet.setVisibility(View.VISIBLE);
        return ivSweet;
    }

    /**
     * Each sweet starts index * 400 ms later and flies for 1000 ms, so the sweet at index 2 starts
     * at 800 ms and lands at 1800 ms. Its left edge ends at the box's horizontal middle, a quarter
     * of the way down the box, at double size and rotated to 300 degrees.
     */
    private void animateSweet(ImageView ivSweet, int index) {
        ivSweet.animate()
           .setStartDelay(index*400)
                .x(ivBox.getX()+ivBox.getMeasuredWidth()/2)
                .y(ivBox.getY()+ivBox.getMeasuredHeight()/4)
                .scaleX(2)
                .scaleY(2)
                .rotation(300)
                .setDuration(1000)
                .start();
    }

    /**
     * Slides the cover so its bottom edge sits 5 px above the top of the box. Its end listener
     * then starts the done-label pulse and schedules finish two seconds later.
     */
    private void animateBoxCover() {
        ivBoxCover.setVisibility(View.VISIBLE);
        ivBoxCover.animate()
                .y(ivBox.getY()-ivBoxCover.getMeasuredHeight()-5)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    animateDoneTextView();
                    new Handler().postDelayed(() -> {
                        finish();
                    }, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            }).start();
    }

    private void animateDoneTextView() {
        // Places the label 2.2 cover heights above the top of the box, clear of the cover that now
        // rests just above it.
        tvDone.setY(ivBox.getY()-ivBoxCover.getMeasuredHeight()*2.2f);
        tvDone.setVisibility(View.VISIBLE);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 2f);
        ObjectAnimator animationResizeText = ObjectAnimator.ofPropertyValuesHolder(tvDone, scaleX, scaleY);
        animationResizeText.setDuration(300);
        // With REVERSE and one repeat, the label grows to double size over 300 ms and shrinks back
        // over another 300 ms.
        animationResizeText.setRepeatMode(ValueAnimator.REVERSE);
        animationResizeText.setRepeatCount(1);
        animationResizeText.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the closing transition when the activity finishes.
        overridePendingTransition(0,0);
    }




}
