/*
 * Callbacks the presenter uses to build the account screen: clear, then add* calls that in
 * AccountFragment each append one section, then applySections to show them; showDeleteConfirmation
 * reports the deletion result.
 */
package account;

import mvp.MvpView;

import com.dorrefen.bk.account.EmailAccount;

interface AccountView extends MvpView {

  void addAccountIdentifier(int titleResId, String name);

  void addEmailAccountSection(EmailAccount emailAccount);

  void addEmailSection();

  void addDefaultSection();

  void addHeaderRow(String accountName, int iconId);

  void addAppleSupportRow();

  void addSupportRow();

  void addActionRow(int iconId, int labelId);

  void showDeleteConfirmation(boolean success);

  void addDeleteAccountSection();

  void addContactRow();

  void clear();

  void applySections();

  void addDeleteSection();

  void addSupportIdRow(String supportId);

  void addLanguageRow();
}
