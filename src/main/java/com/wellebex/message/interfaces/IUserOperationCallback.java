package com.wellebex.message.interfaces;

import java.util.HashMap;

/** Result of login, register or request: for login the keys "auth_id" and "token". */
public interface IUserOperationCallback {

    void onResult(HashMap<String, String> result, IH5Session session);
}
