package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.ServerRule;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.util.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void headerPhotoOpensTheProfileAndANewPhotoReachesTheHeader() throws Exception {
        serverRule.signIn("meera.p@example.com", "9886012345", 400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.userProfileImageView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof UserProfileFragment);
        TextView name = main.findViewById(R.id.nameTextView);
        ServerRule.waitFor(() -> name.getText().toString().equals("Meera Iyer"));
        assertEquals("meera.p@example.com", ((TextView) main.findViewById(R.id.emailTextView)).getText().toString());
        assertEquals("9886012345", ((TextView) main.findViewById(R.id.mobileTextView)).getText().toString());

        main.findViewById(R.id.profileImageView).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        UserData userData = new UserData(main);
        ServerRule.waitFor(() -> userData.getKeyValue("user_img", "").startsWith(serverRule.server.getBaseUrl() + "/images/profile/"));
        ImageView header = main.findViewById(R.id.userProfileImageView);
        ServerRule.waitFor(() -> header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 7);
    }

    @Test
    public void headerPhotoSignedOutOpensSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.userProfileImageView).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
