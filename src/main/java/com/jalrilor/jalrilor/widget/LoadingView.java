/*
 * A loading indicator that inflates a layout of three images and runs one animation resource over
 * them in a repeating chain. Each constructor inflates the layout, finds the images, loads three
 * separate Animation instances with a Listener on each, and starts only the first. When an image's
 * animation starts, its listener starts the next image's animation 500 ms later, in the order 1,
 * 2, 3, then 1 again. When an image's animation ends, its listener clears it and hides that image.
 */
package com.jalrilor.jalrilor.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrilor.jalrilor.R;

public class LoadingView extends LinearLayout {
   public View view;
   /**
    * These are three separate instances loaded from the same resource, because
    * setAnimationListener replaces any earlier listener and each image needs its own.
    */
   public Animation mAnimation_one,mAnimation_two,mAnimation_three;
   public ImageView img_one,img_two,img_three;
    public LoadingView(Context context) {
        super(context);
        view=inflate(context, R.layout.loading_view,this);
        initView(context);
    }


    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        view=inflate(context, R.layout.loading_view,this);
        initView(context);
    }



    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view=inflate(context, R.layout.loading_view,this);
        initView(context);
    }


    /**
     * This must run after inflate, because the lookups go through view. setAnimation then depends
     * on all three images having been found.
     */
    public void initView(Context context){
        img_one = (ImageView)view.findViewById(R.id.img_one);
        img_two = (ImageView)view.findViewById(R.id.img_two);
        img_three = (ImageView)view.findViewById(R.id.img_three);
        setAnimation(context);
    }


    public void setAnimation(Context context){
        mAnimation_one = AnimationUtils.loadAnimation(context, R.anim.loading_view_animation);
        mAnimation_two = AnimationUtils.loadAnimation(context, R.anim.loading_view_animation);
        mAnimation_three = AnimationUtils.loadAnimation(context, R.anim.loading_view_animation);
        mAnimation_one.setAnimationListener(new Listener(1));
        mAnimation_two.setAnimationListener(new Listener(2));
        mAnimation_three.setAnimationListener(new Listener(3));
        // Only image one is started here. Image two starts about 500 ms after image one, and image
        // three about 500 ms after image two.
        img_one.startAnimation(mAnimation_one);
    }


    /*每个图片动画开始后延时启动下一个图片的动画，结束时隐藏自身，形成循环*/
    class Listener implements Animation.AnimationListener {
        /**
         * This is the position in the cycle, from 1 to 3. Any other value makes both callbacks do
         * nothing.
         */
        public int type;
        public Listener(int type){
            this.type=type;
        }


        @Override
        public void onAnimationStart(Animation animation) {
            switch (type){
                case 1:
                    // A Handler built without a looper argument posts to the current thread's
                    // looper. The next image is made visible because an earlier end may have
                    // hidden it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_two.startAnimation(mAnimation_two);
                            img_two.setVisibility(VISIBLE);
                        }
                    }, 500);
                    break;
                case 2:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_three.startAnimation(mAnimation_three);
                            img_three.setVisibility(VISIBLE);
                        }
                    }, 500);
                    break;
                case 3:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Restarting image one closes the loop, and it is shown again after
                            // being hidden at its last end.
                            img_one.startAnimation(mAnimation_one);
                            img_one.setVisibility(VISIBLE);
                        }
                    }, 500);
                    break;
            }


        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding the finished image keeps only the images whose animations are still running
            // on screen.
            switch (type){
                case 1:
                    img_one.clearAnimation();
                    img_one.setVisibility(INVISIBLE);
                    break;
                case 2:
                    img_two.clearAnimation();
                    img_two.setVisibility(INVISIBLE);
                    break;
                case 3:
                    img_three.clearAnimation();
                    img_three.setVisibility(INVISIBLE);
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


}
