/*
 * Bmob installation record that adds nothing to BmobInstallation.
 */
package com.veldelio.rubikcubehelper.CloudServer;

import cn.bmob.v3.BmobInstallation;

public class Installation extends BmobInstallation {
}
