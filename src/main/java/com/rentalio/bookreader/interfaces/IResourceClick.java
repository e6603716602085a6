/*
 * Callback raised when a linked resource is clicked, passing its link record.
 */
package com.rentalio.bookreader.interfaces;

import com.rentalio.database.datamodel.LinkVO;

public interface IResourceClick
{
	void onLinkClick(LinkVO linkVo);
}
