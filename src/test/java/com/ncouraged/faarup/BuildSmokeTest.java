package com.ncouraged.faarup;
import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
  @Test public void appName() { assertEquals("Faarup", RuntimeEnvironment.getApplication().getString(at.privatra.sdk.ui.R.string.app_name)); }
}
