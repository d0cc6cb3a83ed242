package mi.tiktokloader

import bility.red.downloader.R

/**
 * The view ids under a second name; ViewIds.x reads R.id.x.
 */
typealias ViewIds = R.id
