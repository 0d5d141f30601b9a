// Stand-in for the game SDK's core (no registry serves it): the user's bound accounts.
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.List;

public class WAAccountResult extends WAResult {
    private List<WAAccount> accounts;

    public List<WAAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<WAAccount> accounts) {
        this.accounts = accounts;
    }
}
