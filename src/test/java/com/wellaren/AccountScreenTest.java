package com.wellaren;

import android.view.View;

import com.baran.transport.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class AccountScreenTest extends ForumTestBase {
    @Test
    public void guestSeesSignInAndSignUpRows() {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Account", "Sign in", "", "Sign up", ""), texts(main.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "", "Statistics", ""), texts(main.findViewById(R.id.card_forum)));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }
}
