/*
 * Displays one image from a URL with pinch-zoom, taking the alarm id, URL and action bar title
 * from the arguments built by newInstance. Glide loads the image in onActivityCreated. On success
 * the spinner hides and, on a first creation only, server controller 0 sends operator information
 * that links the alarm to the image URL. On failure an error dialog is shown, and dismissing it
 * triggers the activity's back handling.
 */
package com.obrazo.reception.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obrazo.reception.R
import com.obrazo.reception.command.SendOperatorInformationCommand
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.model.response.Error
import com.obrazo.reception.ui.ServerController
import com.obrazo.reception.ui.dialog.ErrorDialogFragment
import uk.co.senab.photoview.PhotoViewAttacher

class ImageFragment : BaseServerControllerFragment(), ErrorDialogFragment.OnErrorDialogListener {
    private var imageView: ImageView? = null
    var attacher: PhotoViewAttacher? = null
    var progressBar: ProgressBar? = null
    private var alarmId: String? = null
    private var url: String? = null
    private var title: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alarmId = requireArguments().getString(KEY_ALARM_ID)
        url = requireArguments().getString(KEY_IMAGE_URL)

        title = requireArguments().getString(KEY_TITLE)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image, container, false)
        imageView = view.findViewById(R.id.imageView)
        progressBar = view.findViewById(R.id.progress_wheel)
        // The spinner stays visible until one of the Glide callbacks hides it.
        progressBar!!.visibility=View.VISIBLE
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity?)!!.supportActionBar!!.setTitle(title)
        (activity as AppCompatActivity?)!!.supportActionBar!!.subtitle = null


        // Glide loads the URL into imageView. Both listener methods return false, so Glide still
        // applies its default handling and places the image or the error drawable itself.
        Glide.with(requireActivity())
            .load(url)
            .crossFade()
            .listener(object : RequestListener<String, GlideDrawable> {
                override fun onException(e: Exception, model: String?, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
                    progressBar!!.visibility = View.GONE
                    LOG.trace("onException", e)
                    val errorDialogFragment = ErrorDialogFragment.newInstance(IMAGE_ERROR_DIALOG_TAG, null, getString(R.string.error_during_loading_image), null, true)
                    errorDialogFragment.setErrorDialogListener(this@ImageFragment)
                    errorDialogFragment.show(childFragmentManager, IMAGE_ERROR_DIALOG_TAG)
                    return false;
                }

                override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    progressBar!!.visibility = View.GONE
                    // savedInstanceState is captured from onActivityCreated, so a recreated
                    // fragment reloads the image without sending the operator information again.
                    if (savedInstanceState == null) {
                        getServerController(0).startRequest(object : ServerController.RequestRunnable {
                            override fun onRequest(): Long {
                                // Returns what the service helper gives for the command's class
                                // name and parameters to the controller; the information value is
                                // the URL prefixed with "image:".
                                return getServerController(0).serviceHelper.getRequest(
                                    SendOperatorInformationCommand::class.java.getName(),
                                    SendOperatorInformationCommand.prepareParameters(alarmId, "image:$url")
                                )
                            }
                        })
                    }
                    return false;
                }
            }
            )
            .into(imageView)
        // Zoom is attached right after the load starts, and update() makes the attacher re-read
        // the view's current drawable.
        attacher = PhotoViewAttacher(imageView)
        attacher!!.update()
    }

    override fun initServerControllers(savedInstanceState: Bundle?) {
        // Registers controller index 0, the one onResourceReady uses. Its progress hooks are empty
        // because the fragment shows its own spinner.
        addServerController(object : ServerController(activity, ObrazoCore.getInstance().serviceHelper, parentFragmentManager, 0, this) {
            override fun showProgress() {}
            override fun hideProgress() {}
        })
    }

    override fun onErrorDialogDismiss(tag: String?, error: Error?) {
        // Any dismissal of the image error dialog leaves the screen the same way a back press
        // would.
        requireActivity().onBackPressed()
    }

    companion object {
        const val IMAGE_ERROR_DIALOG_TAG = "IMAGE_ERROR_DIALOG_TAG"

        private const val KEY_ALARM_ID = "KEY_ALARM_ID"
        private const val KEY_IMAGE_URL = "KEY_IMAGE_URL"
        private const val KEY_TITLE = "ImageFragment.extras.TITLE"

        @JvmStatic
        fun newInstance(alarmId: String?, url: String, title: String?): ImageFragment {
            val imageFragment = ImageFragment()
            val args = Bundle()
            args.putString(KEY_ALARM_ID, alarmId)
            args.putString(KEY_IMAGE_URL, url)
            args.putString(KEY_TITLE, title)
            imageFragment.setArguments(args)
            return imageFragment
        }
    }
}
