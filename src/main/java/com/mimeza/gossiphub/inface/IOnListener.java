/*
 * Callbacks for dialog teardown, data and error results, page loading and blur view visibility,
 * plus the isDialogTrail query a listener answers.
 */
package com.mimeza.gossiphub.inface;

public interface IOnListener {

    public void OnDetroyDialog();

    public void OnDetroyDialogAnimation();

    public void OnData(String link);

    public void OnError(String error);

    public boolean isDialogTrail();

    public void OnLoadPageTrail();

    public void OnLoadPage();

    public void OnVisiableViewBlur();

}
