/*
 * Runs the first screen, with a slideshow of four bundled images that advances on its own every
 * SCROLL_TIME ms. It then swaps in slides from the server if their fetch returns a non-empty list.
 * One button opens LinkCheckModal, whose listener answers open EnterRoomModal; the other moves to
 * PhoneNumberActivity. The slideshow shares timer, currentPage and handler: a background Timer
 * posts each page change to the main-thread handler. onDestroy cancels the timer that is current
 * at that point.
 */
package ir.altara.login_register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import ir.altara.R;
import ir.altara.SliderItem;
import ir.altara.login_bbb_jitsi.EnterRoomModal;
import ir.altara.login_bbb_jitsi.LinkCheckModal;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.utilities.Animatoo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirstOpenActivity extends AppCompatActivity {

     public ViewPager2 slider;
     public WormDotsIndicator dotsIndicator;
     public SliderAdapter adapter;
     public MaterialButton btnLink, btnLoginRegister;
     /**
      * Used as both the first delay and the repeat period, so the first automatic change comes
      * 4000 ms after the timer starts.
      */
     public static long SCROLL_TIME = 4000; // milliseconds
     /**
      * Holds only the latest timer; getSlideData cancels the old one before autoScrollHandler
      * replaces it.
      */
     public Timer timer;
     public int currentPage = 0;
     public Runnable slideChangerRunnable;
     /**
      * Bound to the main looper because ViewPager2 must be changed on the UI thread, while
      * TimerTask runs on the Timer's own thread.
      */
     public Handler handler;

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_first_open);

          handler = new Handler(Looper.getMainLooper());
          // The view setup runs on a later pass of the main loop, after onCreate has returned.
          handler.post(() -> {

               initViews();

               btnLink.setOnClickListener(v -> {
                    checkLink();
               });

               btnLoginRegister.setOnClickListener(v -> {
                    startActivity(new Intent(FirstOpenActivity.this, PhoneNumberActivity.class));
                    Animatoo.animateSlideLeft(this);
               });
               slideShowFlow();
          });
     }

     /**
      * Creates the modal without a deep link, so the user types or pastes the link; a cancel needs
      * no action and leaves this screen as it is.
      */
     public final void checkLink() {
          new Handler(Looper.getMainLooper()).post(()-> {
               LinkCheckModal linkCheck = new LinkCheckModal(FirstOpenActivity.this);
               linkCheck.setListener(new LinkCheckModal.LinkCheckModalListener() {
                    @Override
                    public void onClassModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
                         enterClass(type, roomId, roomTitle, owner, accessType, guest);
                    }

                    @Override
                    public void onMeetingModal(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
                         enterMeeting(type, roomId, roomTitle, owner, accessType, guest);
                    }

                    @Override
                    public void onCancel() {

                    }
               });

               linkCheck.show(getSupportFragmentManager(), "FirstOpenActivity");
          });
     }
     /**
      * enterMeeting and enterClass build the same EnterRoomModal with the same tag, passing every
      * value through unchanged, including type.
      */
     public final void enterMeeting(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
          new Handler(getMainLooper()).post(()-> {
               EnterRoomModal enterModal = new EnterRoomModal(FirstOpenActivity.this, type, roomId, roomTitle, owner, accessType, guest);
               enterModal.show(getSupportFragmentManager(), "FirstOpenActivity");
          });
     }
     public final void enterClass(String type, String roomId, String roomTitle, String owner, String accessType, String guest) {
          new Handler(getMainLooper()).post(()-> {
               EnterRoomModal enterModal = new EnterRoomModal(FirstOpenActivity.this, type, roomId, roomTitle, owner, accessType, guest);
               enterModal.show(getSupportFragmentManager(), "FirstOpenActivity");
          });
     }

     public final void initViews() {
          slider = findViewById(R.id.slider_img_first_open);
          dotsIndicator = findViewById(R.id.dots_indicator);
          btnLink = findViewById(R.id.btn_enter_link);
          btnLoginRegister = findViewById(R.id.btn_login_register);
     }


     /**
      * The adapter is set before the dots indicator is attached to the pager; the slides
      * themselves are loaded afterwards.
      */
     public final void slideShowFlow() {
          slider.setCurrentItem(0);
          adapter = new SliderAdapter(this);
          slider.setAdapter(adapter);
          dotsIndicator.setViewPager2(slider); // this is the dots indicator below
          insertSliderItems();
     }


     /**
      * Each of the four items is a new local SliderItem with only a drawable set, so none has a
      * URL, link or click action.
      */
     public final void insertSliderItems() {
          List<SliderItem> sliderItemList = new ArrayList<>();
          SliderItem sliderItem = new SliderItem();
          sliderItem.setLocal(true);
          sliderItem.setClickAction(null);
          sliderItem.setImageURL(null);
          sliderItem.setOpenLink(null);
          sliderItem.setImgDrawable(R.drawable.tiny_slide_1);
          sliderItemList.add(sliderItem);

          sliderItem = new SliderItem();
          sliderItem.setLocal(true);
          sliderItem.setClickAction(null);
          sliderItem.setImageURL(null);
          sliderItem.setOpenLink(null);
          sliderItem.setImgDrawable(R.drawable.tiny_slide_2);
          sliderItemList.add(sliderItem);

          sliderItem = new SliderItem();
          sliderItem.setLocal(true);
          sliderItem.setClickAction(null);
          sliderItem.setImageURL(null);
          sliderItem.setOpenLink(null);
          sliderItem.setImgDrawable(R.drawable.tiny_slide_3);
          sliderItemList.add(sliderItem);

          sliderItem = new SliderItem();
          sliderItem.setLocal(true);
          sliderItem.setClickAction(null);
          sliderItem.setImageURL(null);
          sliderItem.setOpenLink(null);
          sliderItem.setImgDrawable(R.drawable.tiny_slide_4);
          sliderItemList.add(sliderItem);

          adapter.setSliderItems(sliderItemList);

          // Starts scrolling over the four local slides at once, so the screen moves even while
          // the server request is pending or if it fails.
          autoScrollHandler(sliderItemList.size());
          getSlideData();
     }

     public final void getSlideData() {
          Call<JsonObject> call = RetrofitClient.getAPI().getSlideData();
          call.enqueue(new Callback<JsonObject>() {
               @Override
               public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    try {
                         if (response.isSuccessful()) {
                              JsonObject body = response.body();
                              if (body != null) {
                                   if (body.has("data")) {
                                        JsonArray jsonArray = body.getAsJsonArray("data");
                                        List<SliderItem> sliderItems = SliderItem.parseImages(jsonArray);
                                        // A null or empty parsed list keeps the local slides and
                                        // their timer running. Exceptions and failures are
                                        // swallowed with the same effect.
                                        // Nor once the activity is destroyed: onDestroy could
                                        // no longer cancel the new timer.
                                        if (sliderItems != null && sliderItems.size() != 0 && !isDestroyed()) {
                                             // Cancelling first keeps one timer running; if two
                                             // ran, each tick interval would advance the pager
                                             // twice.
                                             if (timer != null)
                                                  timer.cancel();
                                             adapter.setSliderItems(sliderItems);
                                             // Moves back to the first server slide and resets
                                             // currentPage to match the new list.
                                             slider.setCurrentItem(0, true);
                                             currentPage = 0;
                                             autoScrollHandler(sliderItems.size());
                                        }
                                   }
                              }
                         }
                    } catch (Exception e) {
                    }

               }

               @Override
               public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
               }
          });
     }


     /**
      * Each tick reads the pager's current item, not currentPage, so manual swipes count: with 4
      * slides on item 3, 3 + 1 equals 4 and wraps to 0.
      */
     public final void autoScrollHandler(int sliderSize) {
          slideChangerRunnable = () -> {
               currentPage = slider.getCurrentItem() + 1;
               if (currentPage == sliderSize) {
                    currentPage = 0;
               }
               slider.setCurrentItem(currentPage, true);
          };

          // Creates a new Timer on every call; the caller must cancel the previous one, or both
          // keep firing.
          timer = new Timer();
          timer.schedule(new TimerTask() {
               @Override
               public void run() {
                    // Only posts the change from the Timer's thread, so the page change itself
                    // runs on the main thread.
                    handler.post(slideChangerRunnable);
               }
          }, SCROLL_TIME, SCROLL_TIME);
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
          // Stopping the timer prevents further slide changes from being posted after the activity
          // is gone.
          if (timer != null) {
               timer.cancel();
          }
     }
}
