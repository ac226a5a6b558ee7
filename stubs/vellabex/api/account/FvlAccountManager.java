// Stand-in for the device's VoIP platform service: the SIP accounts of lines 1..6 and their
// registration, driven by the registrar side registerLine/unregisterLine.
package vellabex.api.account;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.FvlApplication;

public class FvlAccountManager {

    public interface AccountChangedListener {
        void onAccountChanged(FvlAccount account);
    }

    private static FvlAccountManager sInstance;

    private final FvlApplication mApp = FvlApplication.getInstance();
    private final FvlAccount[] mAccounts = new FvlAccount[6];
    private final List<AccountChangedListener> mListeners = new ArrayList<>();

    private FvlAccountManager() {
        for (int i = 0; i < mAccounts.length; i++) {
            mAccounts[i] = new FvlAccount();
        }
    }

    public static synchronized FvlAccountManager getInstance() {
        if (sInstance == null || sInstance.mApp != FvlApplication.getInstance()) {
            sInstance = new FvlAccountManager();
        }
        return sInstance;
    }

    public void addAccountChangedListener(AccountChangedListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeAccountChangedListener(AccountChangedListener l) {
        mListeners.remove(l);
    }

    /** The first registered line, or null. */
    public FvlAccount getRegisteredAccount() {
        for (FvlAccount account : mAccounts) {
            if (account.mState == FvlAccount.State.REGISTER_SUCCESS) {
                return account;
            }
        }
        return null;
    }

    public FvlAccount.State getLineState(int line) {
        return line >= 1 && line <= mAccounts.length
                ? mAccounts[line - 1].mState : FvlAccount.State.UNREGISTERED;
    }

    // ---- registrar side (stand-in only) ----

    public void registerLine(int line) {
        setState(line, FvlAccount.State.REGISTER_SUCCESS);
    }

    public void unregisterLine(int line) {
        setState(line, FvlAccount.State.UNREGISTERED);
    }

    private void setState(int line, FvlAccount.State state) {
        if (line < 1 || line > mAccounts.length || mAccounts[line - 1].mState == state) {
            return;
        }
        FvlAccount account = mAccounts[line - 1];
        account.mState = state;
        for (AccountChangedListener l : new ArrayList<>(mListeners)) {
            l.onAccountChanged(account);
        }
    }
}
