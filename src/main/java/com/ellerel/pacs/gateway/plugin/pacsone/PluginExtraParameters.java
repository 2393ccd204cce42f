package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The plugin's view of the caller's ExtraParameters: who the user is and whether private studies
 * may be shown. Names are never null; a missing name is an empty string.
 */
@Getter
@Setter
@ToString
public class PluginExtraParameters {

    private boolean viewPrivate = true;
    private String userName = "";
    private String userFirstName = "";
    private String userLastName = "";
    private boolean justCounter;

    public void setUserName(String userName) {
        this.userName = CommonUtil.getString(userName);
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = CommonUtil.getString(userFirstName);
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = CommonUtil.getString(userLastName);
    }

    public boolean isNoUser() {
        return userName.isBlank();
    }

    /**
     * True when nothing restricts the search: no user, no names and private studies visible.
     */
    public boolean isEmpty() {
        return viewPrivate && isNoUser() && userFirstName.isBlank() && userLastName.isBlank();
    }

    /**
     * One string per set of values that changes what a user may see.
     */
    public String getUniqString() {
        return viewPrivate + "_" + userName + "_" + userFirstName + "_" + userLastName;
    }
}
