package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Opens a content picker for the given MIME type and gives the picked Uri, or null when the pick
 * is cancelled.
 */
public class PickContent extends ActivityResultContracts.GetContent {
}
