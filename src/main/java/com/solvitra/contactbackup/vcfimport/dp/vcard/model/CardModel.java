/*
 * Holds one card's fields as strings plus an integer row id, and lets Android pass a card between
 * components as a Parcel. writeToParcel and the Parcel constructor write and then read the id
 * followed by twenty strings in one fixed order, and CREATOR is what the platform calls to rebuild
 * an instance. The full constructor takes its values in the card table's column order, which is
 * how DatabaseHelper.getAllCards fills it. The fields are public and also have getters and
 * setters, so both paths change the same state.
 */
package com.solvitra.contactbackup.vcfimport.dp.vcard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardModel implements Parcelable {
    /**
     * Stays 0 after the no-argument constructor until setId is called.
     */
    private int id;
    public String profileImage;
    public String logo;
    public String firstName;
    public String lastName;
    public String jobTitle;
    public String phone;
    public String altPhone;
    public String officePhone;
    public String email;
    public String website;
    public String company;
    public String workAddress;
    public String address;
    public String groupName;
    public String cardType;
    public String linkedin;
    public String twitter;
    public String github;
    public String tagline;

    private String qrCodeBase64; // QR Code as Base64 string


    /**
     * Leaves every string null and id 0; DatabaseHelper.updateCard stores these nulls as "".
     */
    public CardModel() {}

    /**
     * The last parameter, qrCode, is stored in qrCodeBase64.
     */
    public CardModel(int id, String profileImage, String logo, String firstName, String lastName,
                     String jobTitle, String phone, String altPhone, String officePhone,
                     String email, String website, String company, String workAddress,
                     String address, String groupName, String cardType,
                     String linkedin, String twitter, String github, String tagline, String qrCode) {

        this.id = id;
        this.profileImage = profileImage;
        this.logo = logo;
        this.firstName = firstName;
        this.lastName = lastName;
        this.jobTitle = jobTitle;
        this.phone = phone;
        this.altPhone = altPhone;
        this.officePhone = officePhone;
        this.email = email;
        this.website = website;
        this.company = company;
        this.workAddress = workAddress;
        this.address = address;
        this.groupName = groupName;
        this.cardType = cardType;
        this.linkedin = linkedin;
        this.twitter = twitter;
        this.github = github;
        this.tagline = tagline;
        this.qrCodeBase64 = qrCode;
    }

    /**
     * Reads must follow exactly the types and order used in writeToParcel; one missing or swapped
     * read shifts every later field.
     */
    protected CardModel(Parcel in) {
        id = in.readInt();
        profileImage = in.readString();
        logo = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        jobTitle = in.readString();
        phone = in.readString();
        altPhone = in.readString();
        officePhone = in.readString();
        email = in.readString();
        website = in.readString();
        company = in.readString();
        workAddress = in.readString();
        address = in.readString();
        groupName = in.readString();
        cardType = in.readString();
        linkedin = in.readString();
        twitter = in.readString();
        github = in.readString();
        tagline = in.readString();
        qrCodeBase64 = in.readString();
    }

    /**
     * Parcelable requires a public static field named CREATOR; the platform uses it to rebuild
     * cards from a Parcel.
     */
    public static final Creator<CardModel> CREATOR = new Creator<CardModel>() {
        @Override
        public CardModel createFromParcel(Parcel in) {
            return new CardModel(in);
        }

        @Override
        public CardModel[] newArray(int size) {
            // Returns an array of nulls that the caller fills.
            return new CardModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read in the Parcel constructor at the same
        // position.
        dest.writeInt(id);
        dest.writeString(profileImage);
        dest.writeString(logo);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(jobTitle);
        dest.writeString(phone);
        dest.writeString(altPhone);
        dest.writeString(officePhone);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(company);
        dest.writeString(workAddress);
        dest.writeString(address);
        dest.writeString(groupName);
        dest.writeString(cardType);
        dest.writeString(linkedin);
        dest.writeString(twitter);
        dest.writeString(github);
        dest.writeString(tagline);
        dest.writeString(qrCodeBase64);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAltPhone(String altPhone) {
        this.altPhone = altPhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setGithub(String github) {
        this.github = github;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public int getId() { return id; }

    public String getProfileImage() { return profileImage; }

    public String getLogo() { return logo; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getJobTitle() { return jobTitle; }

    public String getPhone() { return phone; }

    public String getAltPhone() { return altPhone; }

    public String getOfficePhone() { return officePhone; }

    public String getEmail() { return email; }

    public String getWebsite() { return website; }

    public String getCompany() { return company; }

    public String getWorkAddress() { return workAddress; }

    public String getAddress() { return address; }

    public String getGroupName() { return groupName; }

    public String getCardType() { return cardType; }

    public String getLinkedin() { return linkedin; }

    public String getTwitter() { return twitter; }

    public String getGithub() { return github; }

    public String getTagline() { return tagline; }

    /**
     * Joins with a single space, so "Ana" and "Lee" give "Ana Lee", and an empty lastName gives
     * "Ana " with a trailing space.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getQrCodeBase64() {
        return qrCodeBase64;
    }

    public void setQrCodeBase64(String qrCodeBase64) {
        this.qrCodeBase64 = qrCodeBase64;
    }

}
