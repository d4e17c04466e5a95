/*
 * Collects one-call helpers that build a toast, alert, choice or progress dialog from the caller's
 * Context, show it at once and return it. The class keeps no state between calls. The confirm and
 * plain alert dialogs share initDialog for title, cancelability, message and icon. The progress
 * helpers pair up: show returns a ProgressDialog that the caller keeps and later passes to
 * publishBarProgress or closeCommonProgressDialog.
 */
package com.jalrilor.jalrilor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.jalrilor.jalrilor.R;

public class DialogUtil {

	public void showToast(Context oContext, String msg)
	{
		// oToast is a local that starts as null, so every call creates a new short toast.
		Toast oToast = null;
		if(oToast == null)
		{
			oToast = Toast.makeText(oContext, msg, Toast.LENGTH_SHORT);
		}
		else
		{
			oToast.setText(msg);
		}
		oToast.show();
	}
	
	public void showToast(Context oContext, int m_iRes)
	{
		// m_iRes is a string resource id, resolved through the given context.
		Toast oToast = Toast.makeText(oContext, oContext.getString(m_iRes), Toast.LENGTH_SHORT);
		oToast.show();
	}
	
	/**
	 * The confirm listener goes on the negative-button slot labelled "确定". The "取消" neutral button
	 * is added only when nclickListener is non-null. The builder is returned, so calling show() on
	 * it again opens a second dialog.
	 */
	public AlertDialog.Builder showConfirmDialog(Context oContext, boolean bCancelFlag, String sTitle, String sMsg, int m_iIcon, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener nclickListener)
	{
		AlertDialog.Builder oDialog = this.initDialog(oContext, bCancelFlag, sTitle, sMsg, m_iIcon);
		oDialog.setNegativeButton("确定", onClickListener);
		if(nclickListener!=null){
			oDialog.setNeutralButton("取消", nclickListener);
		}

		oDialog.show();
		return oDialog;
	}
	
	public AlertDialog.Builder showDialog(Context oContext, boolean bCancelFlag, String sTitle, String sMsg, int m_iIcon)
	{
		AlertDialog.Builder oDialog = this.initDialog(oContext, bCancelFlag, sTitle, sMsg, m_iIcon);
		oDialog.show();
		return oDialog;
	}
	
	/**
	 * onClickListener is bound to the "取消" negative button and nclickListener to the "确认" positive
	 * button. Unlike the other helpers, this one returns the AlertDialog that show() created.
	 */
	public AlertDialog showquerenDialog(Context context, boolean bCancelFlag, String sTitle,                                        
			DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener nclickListener){  
        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        builder.setTitle(sTitle);  
        builder.setCancelable(bCancelFlag);  
         builder.setNegativeButton("取消", onClickListener);
        builder.setPositiveButton("确认", nclickListener);
       return  builder.show();          
    } 
	
	/**
	 * m_iIndex is the initially checked item, and -1 selects none. oClickListener receives the
	 * index of each tapped item.
	 */
	public AlertDialog.Builder showSingchooiseDialog(Context oContext, boolean bCancelFlag, String sTitle,int m_iIcon,
			String[] sMsg,int m_iIndex, DialogInterface.OnClickListener  oClickListener)
	{
		AlertDialog.Builder oDialog = new AlertDialog.Builder(oContext);
		oDialog.setTitle(sTitle);
		oDialog.setCancelable(bCancelFlag);
		if (m_iIcon > 0)
		{
			oDialog.setIcon(m_iIcon);
		}
		oDialog.setSingleChoiceItems(sMsg, m_iIndex, oClickListener);
		oDialog.show();
		return oDialog;
	}
	/**
	 * checkedItems gives the starting checked state per entry of sMsg. The listener is told of
	 * each index and its new state.
	 */
	public AlertDialog.Builder showMultiChooiseDialog(Context oContext, boolean bCancelFlag, String sTitle,int m_iIcon,
			String[] sMsg,boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener  oOnMultiChoiceClickListener)
	{
		AlertDialog.Builder oDialog = new AlertDialog.Builder(oContext);
		oDialog.setCancelable(bCancelFlag);
		oDialog.setTitle(sTitle);
		if (m_iIcon > 0)
		{
			oDialog.setIcon(m_iIcon);
		}
		oDialog.setMultiChoiceItems(sMsg, checkedItems, oOnMultiChoiceClickListener);
		oDialog.show();
		return oDialog;
	}
	
	public ProgressDialog showCommonProgressDialog(Context oContext, boolean bCancelFlag, String sTitle, String sMsg, DialogInterface.OnCancelListener oOnCancelListener)
	{
		
		// Uses the bigtextprog style. The cancel listener is attached only when one is passed, and
		// it fires only if bCancelFlag allows cancelling.
		ProgressDialog oDialog = new ProgressDialog(oContext,R.style.bigtextprog);
		oDialog.setTitle(sTitle);
		oDialog.setMessage(sMsg);
		oDialog.setCancelable(bCancelFlag);
		if (oOnCancelListener != null)
		{
			oDialog.setOnCancelListener(oOnCancelListener);
		}
		oDialog.show();
		return oDialog;
	}
	
	/**
	 * Accepts null. Any exception from dismiss, such as when the window is already gone, is
	 * swallowed.
	 */
	public void closeCommonProgressDialog(ProgressDialog oDialog)
	{
		if (oDialog != null)
		{
			try
			{
				oDialog.dismiss();
			}
			catch (Exception e)
			{
						
			}
		}
	}


	
	/**
	 * Starts with m_iCurrent out of m_iMax in determinate mode. A secondary progress of 0 or less
	 * leaves the secondary value unset.
	 */
	public ProgressDialog showBarProgressDialog(Context oContext, boolean bCancelFlag, String sTitle, String sMsg, int m_iMax, int m_iCurrent, int m_iSecondaryProgress, DialogInterface.OnCancelListener oOnCancelListener)
	{
		ProgressDialog oDialog = new ProgressDialog(oContext);
		oDialog.setTitle(sTitle);
		oDialog.setMessage(sMsg);
		oDialog.setCancelable(bCancelFlag);
		oDialog.setMax(m_iMax);
		oDialog.setProgress(m_iCurrent);
		oDialog.setIndeterminate(false);
		if (oOnCancelListener != null)
		{
			oDialog.setOnCancelListener(oOnCancelListener);
		}
		if (m_iSecondaryProgress > 0)
		{
			oDialog.setSecondaryProgress(m_iSecondaryProgress);
		}
		oDialog.show();
		return oDialog;
	}
	
	/**
	 * Requires a non-null dialog. A non-positive m_iSecondaryProgress keeps the previous secondary
	 * value.
	 */
	public void publishBarProgress(ProgressDialog oDialog, int m_iCurrent, int m_iSecondaryProgress)
	{
		oDialog.setProgress(m_iCurrent);
		if (m_iSecondaryProgress > 0)
		{
			oDialog.setSecondaryProgress(m_iSecondaryProgress);
		}
	}

	
	
	private AlertDialog.Builder initDialog(Context oContext, boolean bCancelFlag, String sTitle, String sMsg, int m_iIcon)
	{
		AlertDialog.Builder oDialog = new AlertDialog.Builder(oContext);
		oDialog.setTitle(sTitle);
		oDialog.setCancelable(bCancelFlag);
		oDialog.setMessage(sMsg);
		// Resource ids are positive, so 0 or less means no icon.
		if (m_iIcon > 0)
		{
			oDialog.setIcon(m_iIcon);
		}
		return oDialog;
	}

	/**
	 * The view must not already have a parent, because setContentView adds it to the dialog's
	 * window.
	 */
	public Dialog showMydlg(final Context context, View view,String str) {
		Dialog mydlg= new Dialog(context);
		mydlg.setContentView(view);
		mydlg.show();
		return mydlg;
	}

}
