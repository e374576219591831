package com.fennevio.dvdprofiler.Model.constants;

/**
 * Each command's ordinal is its position in this list, starting at 0 for sccInitSignIn; inserting
 * or reordering constants shifts the ordinal of every later command.
 */
public enum SyncCommand
{
    sccInitSignIn,
    sccSignIn,                  // Sign into the database server
    sccSignOut,                 // Sign out of the database server
    sccGetServerStatus,         // Get ServerStatus value
    sccGetCustomGenreList,      // Get a list of custom genres
    sccGetCollectionList,       // Get a list of collection names
    sccGetTagList,              // Gets a list of tags
    sccGetCollectionCount,      // Gets the number of DVDs in a specific ownership category
    sccGetUserList,             // Gets a list of users
    sccGetDVD,                  // Gets a single profile
    sccGetDVDCoverImage,        // Gets a single cover image
    sccGetActor,                // Gets an actor photo
    sccGetThumbnail,            // Gets a resized thumbnail
    sccGetFindOrAddTagTree,	    // Finds or adds an element to a tag tree.
    sccGetCollectionCounts,     // Gets all collection counts
    sccGetCredits,              // Fetches actor/crew information
    sccGetPCPasswordMatches,    // Tests if a password matches
    sccSelectOnRemotes,
    sccCheckUpdates,            // Asks the server to check for updates
    sccGetActors,               // Gets the cast from a single profile
    sccGetCrewMember,           // Gets the crew member profile
    sccGetCreditCount,          // get number of credits
    sccGetCreditCounts,         // get number of credits for a set of people
    sccGetStudios,              // get list of studio names
    sccGetCollectionList_Plugin,          // Gets an old style list of a collection
    sccGetCollectionCategoryList,		  // Gets a list of collection names based on categories
    sccAddUserEvent,            // Adds a user event
    sccGetDVDLock,              // Locks a profile in preparation for editing
    sccReleaseDVDLock,          // Removes a lock on profile
    sccGetRetailers,            // Obtains a retailer list for a user
    sccGetCNCollisions,         // Obtains collection number collisions
    sccGetSuggestedNum,         // Obtains a suggested collection number
    sccSetDVD,                  // Sets an entire profile
    sccMoveBoxSetChildren,      // Moves box set children to a new parent
    sccSetReview,               // Sets the new review
    sccSetTags,                 // Sets the new tag tree
    sccGetBoxSetChildren,       // Gets the child data
    sccSetDueDate,              // Sets a new due date
    /**
     * This constant stays in the list so that the commands after it keep their ordinals; removing
     * it would move sccGetConnectedClients and everything below it down by one.
     */
    sccGetCustomMediaTypes_UNUSED,
    sccGetConnectedClients,     // Returns a list of connected clients
    sccSelectOnClient,          // Selects a Collection or DVD on the desktop
    sccShowWindow,              // Shows or Hides The Top Remote Window
    sccGetCollListBasic,        // Grabs an array of Basic Coll Info.
    sccGetCollListBasicHash,    // Grabs an array of Basic Coll Info + Hash.
    sccGetDVDs,                 // Grabs an array of DVDs.
    sccGetCoverImages,          // Grabs a big chunk of small thumbnails.
    sccGetLocalityList,         // Grabs a list of user places.
    sccGetRetailersFull,        // Grabs a retailer list for a user.
    sccSetRetailer,             // Adds a retailer.
    sccGetDesktopConfig,        // Gets the info about the config of the desktop.
    sccSetDVDCovers,            // Sets the covers of an edited profile.
    sccRemoveDVD,               // Removes a profile from the collection.
    sccRemotePrintURL,          // tells the desktop to select a profile, and navigate to the print URL.
    sccGetCustomMediaTypesMobile,// Gets the list of custom media types
    sccSetNotes,                // Sets the notes
    sccSetDisc,                 // Sets a disc
    sccStartMobileSync,         // Starts a mobile sync
    sccEndMobileSync,           // Ends a mobile sync
    sccGetUserPhoto,            // Retrieves a user photo
    sccGetUsers,                // Gets an array of users
    sccSetUser,                 // changes a user
    sccSetUserPhoto,            // changes a user photo
    sccAddUserEventMobile,      // adds a user event, mobile version
    /**
     * New commands go after sccRunReport so that existing ordinals are unchanged.
     */
    sccGetNextManualID,         //gets next manual ID to use for adding a new profile.
    sccGetReportsInPath,        // Retrieves a collection of reports available on the PC from a given collection path
    sccRunReport                // Generates an HTML report from a PC

}
