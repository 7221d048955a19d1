<script type="text/javascript">
/* Sends the join waitlist settings of the page above to the app (bridge "join_waitlist_data"). */
(function () {
    function setting(name) {
        return (typeof window[name] === 'undefined' || window[name] === null) ? '' : String(window[name]);
    }
    var names = ['joinPhoneNumber', 'joinGroupSize', 'joinPartyLimitGroupSize', 'joinPartyMinPeopleSize',
        'joinPartyMaxPeopleSize', 'joinPartyMinPeopleRestrictionMsg', 'joinPartyMaxPeopleRestrictionMsg',
        'joinQuickNotes', 'joinAssignments', 'joinWaitListButtonText', 'joinWaitListBackButtonText',
        'joinPartyNameRequiredMsg', 'joinPartySizeRequiredMsg', 'joinPartyRequiredPhoneNumber',
        'joinPartyValidPhoneNumber', 'joinParty10DigitPhone', 'joinPartyRequiredAssignment',
        'joinPartyNamePlaceHolder', 'joinPartySizePlaceHolder', 'joinPartyCountryCodePlaceHolder',
        'joinPartyPhonePlaceHolder', 'joinPartyNotesPlaceHolder'];
    var settings = {};
    for (var i = 0; i < names.length; i++) {
        settings[names[i]] = setting(names[i]);
    }
    settings.joinQuickNotesOptions = (typeof joinQuickNotesOptions !== 'undefined' && joinQuickNotesOptions instanceof Array) ? joinQuickNotesOptions : [];
    if (typeof join_waitlist_data !== 'undefined') {
        join_waitlist_data.validateJoinWaitlist(JSON.stringify(settings));
    }
})();
</script>
