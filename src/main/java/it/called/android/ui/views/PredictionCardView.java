/*
 * Shows one prediction as a card: author, text, background image, vote and comment counts, and the
 * current user's own vote state. Each constructor inflates the card layout into this view and
 * binds its children; setPredictionEntity then stores the entity and, unless only counters are
 * asked for, fills every child through initPredictionCardView before repainting the vote state.
 * Vote taps notify an optional listener, pass both vote areas to timedDisableView and change icons
 * and counts at once, reading flags from the stored entity without changing them. The entity must
 * be set before any tap handler, setProfilePicture or immediate reaction runs, since none of them
 * check it for null.
 */
package it.called.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import it.called.android.R;
import it.called.android.models.PredictionsResponse;
import it.called.android.ui.activities.UserActivity;
import it.called.android.utils.CalledUtils;

public class PredictionCardView extends LinearLayout {

    /**
     * {@link BadgeImageView}.
     */
    @Bind(R.id.profilePictureCard) BadgeImageView mProfilePictureCard;

    /**
     * {@link TextView} com o nome do utilizador.
     */
    @Bind(R.id.userNameCard) TextView mUserNameCard;

    /**
     * {@link TextView} com o NickName do utilizador.
     */
    @Bind(R.id.userNicknameCard) TextView mUserNicknameCard;

    /**
     * {@link TextView} com o tempo de publicação da previsão.
     */
    @Bind(R.id.predictionTimeCard) TextView mPredictionTimeCard;

    /**
     * {@link TextView} com a contagem de pessoas que acreditam nesta previsão.
     */
    @Bind(R.id.upTextView) TextView mUpTextView;

    /**
     * {@link TextView} com o texto da imagem de fundo.
     */
    @Bind(R.id.predictionTextView) TextView mPredictionTextView;

    /**
     * {@link ImageView} com o layout do comentario da previsao.
     */
    @Bind(R.id.fumettoImageView) ImageView mFumettoImageView;

    /**
     * {@link TextView} com a contagem de comentarios da previsão.
     */
    @Bind(R.id.fumettoTextView) TextView mFumettoTextView;

    /**
     * {@link TextView} com a contagem de pessoas que não acreditam na previsão.
     */
    @Bind(R.id.downTextView) TextView mDownTextView;

    /**
     * {@link CardView} que contem todos os elementos desta previsão.
     */
    @Bind(R.id.mainCardView) CardView mMainCardView;

    /**
     * {@link CalledImageView} com a imagem de fundo da previsão.
     */
    @Bind(R.id.backgroundPictureCard) CalledImageView mBackgroundPictureCard;

    /**
     * mUserLayout is both the target of predictionUserClick and the row whose top margin
     * addStatusBarSpacing enlarges.
     */
    @Bind(R.id.predictionCardUserLayout) View mUserLayout;

    /**
     * Each vote tap passes both of these areas to timedDisableView, not just the one that was
     * tapped.
     */
    @Bind(R.id.predictionCardUpLayout) View predictionCardUpLayout;
    @Bind(R.id.predictionCardDownLayout) View predictionCardDownLayout;

    @Bind(R.id.upVoteImageView) ImageView mUpVoteImageView;
    @Bind(R.id.downVoteImageView) ImageView mDownVoteImageView;
    @Bind(R.id.calledImageView) ImageView mCalledImageView;

    @Bind(R.id.cardBottomImage) ImageView mCardBottomImage;

    /**
     * The card container and the saving container swap visibility during
     * startSavingPredictionAnimation; mSavingDot carries the pulse animation.
     */
    @Bind(R.id.cardContainer) View mCardContainer;
    @Bind(R.id.savingPredictionContainer) View mSavingContainer;
    @Bind(R.id.savingPredictionDot) ImageView mSavingDot;

    /**
     * Last URL passed to setBackgroundPicture; null until the first call and used only to skip
     * reloading the same image.
     */
    private String bgImageUrl;

    /**
     * The three listeners are optional; a tap with no listener set still runs the card's own
     * reaction.
     */
    @Nullable private UpVoteClickListener mUpVoteClickListener;

    @Nullable private DownVoteClickListener mDownVoteClickListener;

    @Nullable private PredictionClickListener mOnPredictionClickListener;

    /**
     * The entity currently shown; null until setPredictionEntity assigns it.
     */
    private PredictionsResponse.PredictionEntity mPredictionEntity;

    /**
     * All three constructors end in initView, so the children are bound however the view is
     * created.
     */
    public PredictionCardView(Context context) {
        super(context);
        initView(context);
    }

    public PredictionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PredictionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout becomes children of this view and the returned root is
        // this view itself, so binding against it finds those children.
        View rootView = inflater.inflate(R.layout.prediction_card, this, true);
        ButterKnife.bind(this, rootView);

        // These calls need the fields bound on the line above; before bind they are null.
        mProfilePictureCard.setRound(true);
        mProfilePictureCard.setNotificationsBadgeVisibility(false);
    }

    /**
     * A null properties object leaves the vote icons and colours as they are.
     */
    public void refreshUpDownVote(PredictionsResponse.PredictionProperties predictionProperty) {
        if (predictionProperty != null)
            updateVoteUpVoteDown(predictionProperty.isUsercalledgood(),  predictionProperty.isUsercalledbad());
    }

    /**
     * The icons follow each flag on its own, while the bottom image and text colours come from
     * three separate checks: neither flag gives the neutral look, and if both were true the
     * isVotedBad block runs last and its image and colours win.
     */
    private void updateVoteUpVoteDown(boolean isVotedGood, boolean isVotedBad) {
        mDownVoteImageView.setImageResource(isVotedBad ? R.drawable.downvote_sel : R.drawable.downvote);
        mUpVoteImageView.setImageResource(isVotedGood ? R.drawable.upvote_sel : R.drawable.upvote);

        if (!isVotedBad && !isVotedGood) {
            mCardBottomImage.setImageResource(R.drawable.card_bottom_neutral);
            mUpTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.preview_green));
            mDownTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
        }

        if (isVotedGood) {
            mCardBottomImage.setImageResource(R.drawable.card_bottom);
            mUpTextView.setTextColor(Color.WHITE);
            mDownTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
        }

        if (isVotedBad) {
            mCardBottomImage.setImageResource(R.drawable.card_bottom_downvote);
            mUpTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.preview_green));
            mDownTextView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Hides the card content, shows the saving indicator and starts the pulse on its dot.
     */
    public void startSavingPredictionAnimation() {
        mCardContainer.setVisibility(GONE);
        mSavingContainer.setVisibility(VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        mSavingDot.startAnimation(animation);

        // After 2500 ms the card comes back; the field is re-read at that moment, so if unbind has
        // cleared it the views are left alone. Each call posts its own restore, so two quick calls
        // restore twice, 2500 ms after each.
        mCardContainer.postDelayed(() -> {
            if (mCardContainer != null) {
                mSavingContainer.setVisibility(GONE);
                mCardContainer.setVisibility(VISIBLE);
            }
        }, 2500);
    }

    /**
     * The listener is told first, then both vote areas are passed to timedDisableView, and the
     * visible change is worked out last from the entity flags as they stand after the listener
     * returns.
     */
    @OnClick (R.id.predictionCardUpLayout)
    public void predictionUpClick(View v) {
        if (mUpVoteClickListener != null)
            mUpVoteClickListener.onUpVote();
        CalledUtils.timedDisableView(predictionCardUpLayout);
        CalledUtils.timedDisableView(predictionCardDownLayout);
        immediateVoteUpReaction();
    }

    /**
     * Same order of steps as predictionUpClick, for the down vote.
     */
    @OnClick (R.id.predictionCardDownLayout)
    public void predictionDownClick(View v) {
        if (mDownVoteClickListener != null)
            mDownVoteClickListener.onDownVote();
        CalledUtils.timedDisableView(predictionCardUpLayout);
        CalledUtils.timedDisableView(predictionCardDownLayout);
        immediateVoteDownReaction();
    }

    @OnClick (R.id.predictionCardCommentsLayout)
    public void predictionCommentClick(View v) {
    }

    /**
     * Passes the stored entity, which is null if setPredictionEntity has not run yet.
     */
    @OnClick (R.id.backgroundPictureCard)
    public void backgroundPictureClick(View v) {
        if (mOnPredictionClickListener != null)
            mOnPredictionClickListener.onPredictionClicked(mPredictionEntity);
    }

    /**
     * Opens the author's profile; needs an entity with properties, since neither is checked for
     * null.
     */
    @OnClick (R.id.predictionCardUserLayout)
    public void predictionUserClick(View v) {
        UserActivity.startUserActivity(getContext(), mPredictionEntity.getProperties().getUser());
    }

    /**
     * The first call always loads because bgImageUrl starts null. Example: after a call with
     * "img1", a call with "IMG1" skips the reload but still stores the new spelling.
     */
    public void setBackgroundPicture(String imageUrl) {
        if (bgImageUrl == null || !bgImageUrl.equalsIgnoreCase(imageUrl)) mBackgroundPictureCard.setImage(imageUrl);
        bgImageUrl = imageUrl;
    }

    /**
     * Reads the verified flag from the stored entity, which works during a full repaint only
     * because setPredictionEntity assigns the field before calling initPredictionCardView.
     */
    public void setProfilePicture(String imageUrl) {
        mProfilePictureCard.setImage(imageUrl);
        mProfilePictureCard.setVerifiedBadgeVisibility(mPredictionEntity.getProperties().isVerified());
    }

    /**
     * The entity is stored first because setProfilePicture reads it from the field. With
     * justUpdateCounters true only refreshUpDownVote runs, repainting the vote icons and colours
     * from the new entity's flags.
     */
    public void setPredictionEntity(PredictionsResponse.PredictionEntity predictionEntity, boolean justUpdateCounters) {
        mPredictionEntity = predictionEntity;
        if (!justUpdateCounters)
            PredictionCardView.initPredictionCardView(this, predictionEntity.getProperties());

        refreshUpDownVote(mPredictionEntity.getProperties());
    }

    /**
     * Full repaint of every child from the entity.
     */
    public void setPredictionEntity(PredictionsResponse.PredictionEntity predictionEntity) {
        setPredictionEntity(predictionEntity, false);
    }

    /**
     * Static and takes the card as a parameter; a null properties object leaves the card
     * untouched.
     */
    public static void initPredictionCardView(PredictionCardView predictionCardView, PredictionsResponse.PredictionProperties predictionProperty) {
        if (predictionProperty != null) {
            // A non-empty thing gives thing + " will " + prediction, for example "Team A" and
            // "win" give "Team A will win"; a null or empty thing gives the prediction alone.
            String predictionText = (!TextUtils.isEmpty(predictionProperty.getThing()) ? predictionProperty.getThing() + " will " : "") + predictionProperty.getPrediction();
            predictionCardView.setPredictionText(predictionText);

            predictionCardView.setBackgroundPicture(CalledUtils.getPredictionImageUrl(predictionProperty.getUuid()));
            predictionCardView.setUserName(predictionProperty.getUsername());
            predictionCardView.setName(predictionProperty.getName());
            predictionCardView.setDownNumber(predictionProperty.getBadcallscount());
            predictionCardView.setUpNumber(predictionProperty.getGoodcallscount());
            predictionCardView.setCommentNumber(predictionProperty.getCommentscount());
            predictionCardView.setProfilePicture(CalledUtils.getProfileImageUrl(predictionProperty.getUser()));
            // The call-it date set here is overwritten below by the time since creation, so it
            // stays only if getTimeDifference throws.
            predictionCardView.setPredictionTime(predictionProperty.getCalleditdate());
            predictionCardView.setCalledIt(predictionProperty.isCalledit());

            // An exception here is printed and ignored so the rest of the card stays filled.
            try {
                String timeDiff = CalledUtils.getTimeDifference(predictionProperty.getCreated());
                predictionCardView.setPredictionTime(timeDiff);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setName(String name) {
        mUserNameCard.setText(name);
    }

    public void setUserName(String userName) {
        mUserNicknameCard.setText("@"+userName);
    }

    /**
     * Every call also resets the label to 10 dip italic, replacing whatever size and style the
     * layout gave it.
     */
    public void setPredictionTime(String time) {
        mPredictionTimeCard.setText(time);
        mPredictionTimeCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mPredictionTimeCard.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
    }

    /**
     * The text is written even when hidden, because the immediate vote reactions parse the up
     * count back from it. Zero or less hides it with INVISIBLE, which keeps its space so the row
     * does not shift.
     */
    public void setUpNumber(long number) {
        mUpTextView.setText(String.valueOf(number));

        if (number > 0)
            mUpTextView.setVisibility(VISIBLE);
        else
            mUpTextView.setVisibility(INVISIBLE);
    }

    /**
     * Same rule as setUpNumber: shown only above zero, hidden without giving up its space.
     */
    public void setDownNumber(long number) {
        mDownTextView.setText(String.valueOf(number));

        if (number > 0)
            mDownTextView.setVisibility(VISIBLE);
        else
            mDownTextView.setVisibility(INVISIBLE);
    }

    public void setPredictionText(String predictionText) {
        mPredictionTextView.setText(predictionText);
    }

    /**
     * The bubble icon and its count are shown or hidden together; the number is written either
     * way.
     */
    public void setCommentNumber(long number) {
        if (number > 0) {
            mFumettoTextView.setVisibility(VISIBLE);
            mFumettoImageView.setVisibility(VISIBLE);
        } else {
            mFumettoTextView.setVisibility(INVISIBLE);
            mFumettoImageView.setVisibility(INVISIBLE);
        }
        mFumettoTextView.setText(String.valueOf(number));
    }

    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimension, leaving the
     * spacing at 0. The card grows by that height and the user row moves down by the same amount.
     * Example: a 600 px card and a 72 px status bar give a 672 px card and 72 px more top margin.
     * Each call adds again, and the card's height must be a fixed pixel size for the sum to mean
     * anything.
     */
    public void addStatusBarSpacing() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        ViewGroup.LayoutParams params = mMainCardView.getLayoutParams();
        params.height += statusBarHeight;
        mMainCardView.setLayoutParams(params);

        // The cast needs mUserLayout's parent to be a LinearLayout; any other parent fails here
        // with a ClassCastException.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mUserLayout.getLayoutParams();
        params2.setMargins(params2.leftMargin, params2.topMargin +statusBarHeight, params2.rightMargin, params2.bottomMargin);
        mUserLayout.setLayoutParams(params2);
    }

    public void removeCardRadius() {
        mMainCardView.setRadius(0);
    }

    public void setUpVoteClickListener(UpVoteClickListener upVoteClickListener) {
        mUpVoteClickListener = upVoteClickListener;
    }

    public void setDownVoteClickListener(DownVoteClickListener downVoteClickListener) {
        mDownVoteClickListener = downVoteClickListener;
    }

    public void setPredictionClickListener(PredictionClickListener predictionClickListener) {
        mOnPredictionClickListener = predictionClickListener;
    }

    /**
     * GONE rather than INVISIBLE, so the badge takes no space when absent.
     */
    public void setCalledIt(boolean isCalledIt) {
        mCalledImageView.setVisibility(isCalledIt ? VISIBLE : GONE);
    }

    /**
     * Optimistic toggle shown before any server reply; the entity's flags are not changed here.
     * The up count comes from the displayed text, the down count from the entity. Example:
     * good=false, bad=true, shown up 3, badcallscount 5 gives up selected and down not, up 4,
     * down 4. With good=true, the up count drops from 3 to 2. Calling it twice without updating
     * the entity gives the same result, not a toggle back.
     */
    public void immediateVoteUpReaction() {
        updateVoteUpVoteDown(!mPredictionEntity.getProperties().isUsercalledgood(), false);
        if (mPredictionEntity.getProperties().isUsercalledgood()) {
            setUpNumber(Integer.parseInt(mUpTextView.getText().toString()) - 1);
        } else {
            setUpNumber(Integer.parseInt(mUpTextView.getText().toString()) + 1);
            if (mPredictionEntity.getProperties().isUsercalledbad())
                setDownNumber(mPredictionEntity.getProperties().getBadcallscount() - 1);
        }
    }

    /**
     * Down count comes from the entity and up count from the displayed text. Example: good=true,
     * bad=false, badcallscount 5, shown up 3 gives down selected, down 6 and up 2; with bad=true
     * instead, both icons turn unselected, down becomes 4 and up is untouched.
     */
    public void immediateVoteDownReaction() {
        updateVoteUpVoteDown(false, !mPredictionEntity.getProperties().isUsercalledbad());
        if (mPredictionEntity.getProperties().isUsercalledbad()) {
            setDownNumber(mPredictionEntity.getProperties().getBadcallscount() - 1);
        } else {
            setDownNumber(mPredictionEntity.getProperties().getBadcallscount() + 1);
            if (mPredictionEntity.getProperties().isUsercalledgood())
                setUpNumber(Integer.parseInt(mUpTextView.getText().toString()) - 1);
        }
    }

    /**
     * Called on an up-vote tap, before the card changes its icons and counts.
     */
    public interface UpVoteClickListener {
        void onUpVote();
    }

    /**
     * Called on a down-vote tap, before the card changes its icons and counts.
     */
    public interface DownVoteClickListener {
        void onDownVote();
    }

    public interface PredictionClickListener {
        void onPredictionClicked(PredictionsResponse.PredictionEntity entity);
    }

}
