Feature: Element actions on the web steps page

  Scenario: User clicks, types and selects
    Given user sets "chrome" browser for execution
    And user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    When user clicks on webElements by using 20 and 20 coordinates
    And user clicks on "${wSave}"
    And user clicks on "${wSave}" webElement if available
    And user wait and clicks on "${wUa}"
    And user clicks on "${wById}" by name "heading"
    And user clicks on "${wById}" by attribute value "ua"
    And user clicks on "${wLate}" by javascript
    And user double clicks on "${wSave}"
    And user right clicks on "${wSave}"
    And user hover mouse on "${wTag}"
    And user clicks on before pseudo webElement "${wTag}"
    And user clicks on after pseudo webElement "#pseudo"
    Then user verifies "${wLog}" text value should be "[click corner][click save][click save][click ua][click heading][click ua][click late][click save][click save][dblclick save][contextmenu save][mouseover pseudo][click pseudo][click pseudo]"
    When user types "${example-user}" value on "${wField}"
    Then user verifies "${wOut}" text value should be "f1=demo"
    When user types "7" value on "${wField}" and hit tab button
    And user types "8" value on "${wField}" and hit enter button
    And user hit keyboard enter button on "${wQty}"
    And user types "9" value on "${wByName}" by attribute name "qty"
    And user types "0" value on "${wByName}" by attribute name "qty" and hit enter
    And user types "1" value on "${wByName}" by attribute value "qty" and hit tab button
    And user click and type "2" value on "${wField}"
    And user click and type "3" value on "${wByName}" by attribute value "qty"
    And user clears "${wField}" textbox value if available
    And user clears "${wByName}" textbox value if available by attribute value "qty"
    And user types "4" value on "${wSelectAll}" and hit tab button
    And user clicks on "${wSelectAll}"
    And user clear text "${wSelectAll}" by delete key
    And user enters keyboard keys
      | ESC |
    Then user verifies "${wLog}" text value contains "[change f1=][Tab f1][change f1=7][change f1=][Enter f1][change f1=8][Enter f2][Enter f2][change f2=90][Tab f2][change f2=901][click f1][change f1=][change f1=2][click f2][change f2=][change f2=3][change f1=][change f2=][Tab f3][change f3=4][click f3][Delete f3][Tab f3][change f3=][Escape city]"
    When user type "js" on "${wField}" by javascript
    And user type "script" on "${wByName}" using javascript by attribute value "qty"
    And user gets the "${wField}" webElement "value" attribute and store into session "typed"
    And user gets the "${wQty}" webElement "value" attribute and store into session "typedByName"
    Then user compares actual "${typed} ${typedByName}" and expected "js script" data
    When user type and select auto populated option
      | Pune | ${wCity} |
    And user type and select auto populated option
      | Pu | ${wCity} | ${wPune} |
    And user type and select auto populated option by attribute value "city"
      | Pune | ${wByName} |
    And user select "L" value from "${wSize}" dropdown
    And user select "1" value from "${wSize}" dropdown
    And user select "S" value from "${wSelectByName}" dropdown by attribute value "size"
    Then user verifies "${wLog}" text value contains "[change city=Pune][picked Pune][change city=][change city=Pu][picked Pune][change city=][change city=Pune][picked Pune][change size=L][click size][change size=M][click size][change size=S][click size]"

  Scenario: User answers alerts, scrolls, drags, uploads and picks dates
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    When user clicks on "${wAlert}" webElement if available
    Then user get and verify alert message should be "Saved"
    And user clicks on alert OK button
    When user clicks on "${wConfirm}" webElement if available
    And user clicks on alert CANCEL button
    And user clicks on "${wConfirm}" webElement if available
    And user clicks on alert OK button
    And user scroll web page by 300 pixel
    And user scroll web page till the webElement "${wFar}"
    And user scroll web page till the webElement "${wBySku}" by attribute value "p1"
    And user swipe on web page "${wSlider}" by 50
    And user draw signature in the box "${wSign}" with coordinates 100
    And user upload "a.txt" file
    And user upload "b.txt" file on "${wPhoto}"
    And user upload "a.txt" file on "${wByName}" by attribute value "photo"
    And user upload "b.txt" file if present
    And user upload "b.txt" file if present with index 2
    And user upload "a.txt" file with index 1
    And user sets local storage values
      | token | abc |
    And Execute java script
      | log(localStorage.getItem('token') + ' ' + (scrollY > 0)) |
    And click on date field "${wToday}" and click on calendar today's date button
    And click on date field and click on calendar future date
      | ${wFuture} | 28-12 |
    And click on date field and click on calendar past date
      | ${wPast} | 01-01 |
    And user wait for 1 seconds
    Then user verifies "${wLog}" text value contains "[click alert][cancel][click confirm][ok][click confirm][change slider="
    And user verifies "${wLog}" text value contains "[click slider][signed][click sign][change doc=a.txt][change photo=b.txt][change photo=a.txt][change doc=b.txt][change photo=b.txt][change doc=a.txt][abc true][click d1][date d1=${DATE-dd-MM-yyyy}][click d2][date d2=28-12-${DATE-yyyy}][click d3][date d3=01-01-${DATE-yyyy}]"
