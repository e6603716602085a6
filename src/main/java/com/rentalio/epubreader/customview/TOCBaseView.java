/*
 * Base for table-of-contents panels: a FrameLayout that inflates the layout resource given to
 * either constructor into itself. It then passes the inflated root and the context to the
 * subclass's initView.
 */
package com.rentalio.epubreader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.rentalio.epubreader.interfaces.OnTocItemClick;

public abstract class TOCBaseView extends FrameLayout implements
		OnTocItemClick, AdapterView.OnItemClickListener {


    public TOCBaseView(Context context ,int layout) {
		super(context);
        initializeContext(context,layout);
	}

    /**
     * initView runs inside this class's constructor, before a subclass's field initializers.
     * Fields a subclass sets in their declarations are therefore not yet assigned when initView
     * uses them.
     */
    private void initializeContext(Context context ,int layout)
    {
        View root = LayoutInflater.from(context).inflate(layout, this,
                true);
        initView(root,context);
    }

    public TOCBaseView(Context context, AttributeSet attrs,int layout) {
		super(context, attrs);
        initializeContext(context,layout);
    }


    public abstract void initView(View root,Context context);
	public abstract void OnClick(AdapterView<?> parent, View view, int position, long id);
	public abstract int getTotalDepth();

}
