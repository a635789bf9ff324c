package com.veldelio.rubikcubehelper.CloudServer;

import cn.bmob.v3.BmobUser;

/**
 * 用户
 */
public class User extends BmobUser {
}
