package io.wellanor.wellanorSdk;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WellaNorRulesTest {

    @Test
    public void serverUrlIsNormalized() {
        assertEquals("https://127.0.0.1:443/v1/", new WellaNorConfiguration("127.0.0.1:443/v1", "a", "k", "s").getServerUrl());
        assertEquals("http://127.0.0.1:8080/", new WellaNorConfiguration("127.0.0.1:8080", "a", "k", "s").getServerUrl());
        assertEquals("https://127.0.0.1:8443/v1/", new WellaNorConfiguration("https://127.0.0.1:8443/v1", "a", "k", "s").getServerUrl());
    }

    @Test
    public void userWithDataSurvivesParcel() {
        WellaNorUser user = new WellaNorUser();
        user.id = "u1";
        user.data = new WellaNorUserData();
        user.data.put("role", "driver");
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("driver", WellaNorUser.CREATOR.createFromParcel(parcel).data.get("role"));
        parcel.recycle();
    }
}
